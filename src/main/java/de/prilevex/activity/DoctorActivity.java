/*
 * Shows one doctor's contact details from the doctor content provider and turns each contact value
 * into a button that opens another app. onCreate starts the loader. onCreateLoader selects the row
 * whose _id comes from the intent extra, and onLoadFinished stores the cursor and calls updateUi.
 * updateUi fills the name and address views, caches phone, email, website and the address query in
 * fields, and registers this activity as click listener. onClick reads only those cached fields,
 * so the buttons act only after a load has reached updateUi.
 */
package de.prilevex.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import de.prilevex.R;
import de.prilevex.activity.fragments.PracticeFragment;
import de.prilevex.database.DoctorContentProvider;
import de.prilevex.helper.IntentHelper;

public class DoctorActivity extends AppCompatActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Key of the long extra holding the doctor's row id; when it is absent the selection becomes
     * "_id=-1".
     */
    public static final String INTENT_EXTRA_ID = "INTENT_EXTRA_ID";
    /**
     * Street, number, zip and city text built in updateUi, used as the map search text for
     * button2.
     */
    private String query;
    private String phone;
    private String website;
    private String email;
    private Cursor cursor;

    /**
     * Returns a new PracticeFragment without arguments; it reads no state of this activity.
     */
    public static PracticeFragment newInstance() {
        PracticeFragment f = new PracticeFragment();
        return f;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor);

        // Loader id 0 is the only loader here; no args are needed because onCreateLoader builds
        // the selection from the intent.
        getSupportLoaderManager().initLoader(0, null, this);

        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {

            case android.R.id.home:
                // Up starts the home intent from IntentHelper instead of finishing this activity.
                Intent intent = IntentHelper.getHomeIntent(this);
                startActivity(intent);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }


    @Override
    public void onClick(View v) {
        Intent intent = null;
        // button1, button3 and button4 only get this listener when their value is non-empty, so
        // these cases run with a filled field.
        switch (v.getId()) {
            case R.id.button1:
                // Anruf starten
                intent = IntentHelper.getPhoneCallIntent(phone);
                break;
            case R.id.button2:
                // Google-maps starten
                intent = IntentHelper.getGoogleMapsPinIntent(0, 0, query, 15);
                break;
            case R.id.button3:
                // ShareIntent (E-Mail)
                intent = IntentHelper.getShareIntent("Kontaktaufnahme", "");
                // EXTRA_EMAIL expects a String array, so the single address is wrapped in one.
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                break;
            case R.id.button4:
                // Browser starten
                intent = IntentHelper.getBrowserIntent(website);
                break;

            default:
                break;
        }
        startActivity(intent);
    }

    /**
     * Runs on every finished load, so a reload refreshes the views and the cached fields that
     * onClick uses.
     */
    private void updateUi() {
        // Only the first row is read. The selection targets a single _id; without a row the views
        // stay unfilled.
        if (cursor != null && cursor.moveToFirst()) {
            String fax;
            phone = cursor.getString(cursor.getColumnIndex("phone"));
            fax = cursor.getString(cursor.getColumnIndex("fax"));
            email = cursor.getString(cursor.getColumnIndex("email"));
            website = cursor.getString(cursor.getColumnIndex("website"));
            if (website.length() > 0 && !website.startsWith("http")) {
                website = "http://" + website;
            }
            String doctorname = cursor.getString(cursor.getColumnIndex("doctorname"));

            // An empty value sets the button to GONE, so it also takes no layout space; a
            // non-empty one gets this activity as listener.
            if (phone.length() > 0) {
                findViewById(R.id.button1).setOnClickListener(this);
            } else {
                findViewById(R.id.button1).setVisibility(View.GONE);
            }
            if (email.length() > 0) {
                findViewById(R.id.button3).setOnClickListener(this);
            } else {
                findViewById(R.id.button3).setVisibility(View.GONE);
            }
            if (website.length() > 0) {
                findViewById(R.id.button4).setOnClickListener(this);
            } else {
                findViewById(R.id.button4).setVisibility(View.GONE);
            }
            TextView name = (TextView) findViewById(R.id.textView1);
            name.setText(doctorname);
            TextView address = (TextView) findViewById(R.id.textView2);
            StringBuilder builder = new StringBuilder();
            builder.append(cursor.getString(cursor.getColumnIndex("street")) + " ");
            builder.append(cursor.getString(cursor.getColumnIndex("streetnumber")) + "\n");
            builder.append(cursor.getString(cursor.getColumnIndex("zip")) + " ");
            builder.append(cursor.getString(cursor.getColumnIndex("city")) + "\n");
            // query is taken before the phone and fax lines are appended, so the map search only
            // gets the two address lines, e.g. "Street 5\n12345 City\n".
            query = builder.toString();
            builder.append(getString(R.string.format_phone, phone) + "\n");
            builder.append(getString(R.string.format_fax, fax));
            address.setText(builder.toString());
            // The map button is wired in every loaded case, as the address block is always shown.
            findViewById(R.id.button2).setOnClickListener(this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A null projection returns all columns, which updateUi then reads by name.
        String projection[] = null;
        // The id goes straight into the selection string; no selection arguments are used.
        String selection = "_id=" + getIntent().getLongExtra(INTENT_EXTRA_ID, -1);
        CursorLoader cursorLoader = new CursorLoader(this, DoctorContentProvider.CONTENT_URI, projection, selection, null, null);
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        cursor = data;
        updateUi();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The reference is dropped so the released cursor is no longer read; the views keep their
        // last text.
        cursor = null;
    }


}
