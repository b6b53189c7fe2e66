package de.prilevex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import de.prilevex.helper.IntentHelper;

/**
 * Launcher. Opens the dashboard, passing on the start extras, and above it the gallery of the
 * study given by INTENT_EXTRA_STUDY_ID; then finishes.
 */
public class AppEntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent dashboard = IntentHelper.getIntent(this, DashboardActivity.class);
		if (getIntent().getExtras() != null) {
			dashboard.putExtras(getIntent().getExtras());
		}
		long idStudy = getIntent().getLongExtra(DashboardActivity.INTENT_EXTRA_STUDY_ID, -1);
		if (idStudy == -1) {
			startActivity(dashboard);
		} else {
			Intent gallery = IntentHelper.getIntent(this, GalleryActivity.class);
			gallery.putExtra(GalleryActivity.INTENT_EXTRA_STUDY_ID, idStudy);
			startActivities(new Intent[] { dashboard, gallery });
		}
		finish();
	}
}
