/*
 * Shows the impressum_text string resource in the fragment_text layout; newInstance takes no
 * arguments.
 */
package de.prilevex.activity.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.prilevex.R;

/**
 * The practice's legal notice.
 */
public class ImpressumFragment extends Fragment {

	public static ImpressumFragment newInstance() {
		return new ImpressumFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the container supplies layout parameters only when it
		// attaches the view.
		View v = View.inflate(getActivity(), R.layout.fragment_text, null);
		((TextView) v.findViewById(R.id.textView1)).setText(R.string.impressum_text);
		return v;
	}
}
