package de.prilevex.activity.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.prilevex.R;

/**
 * Tab 3: help on adding a study by its image code and on the tabs.
 */
public class HelpFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_text, container, false);
		((TextView) v.findViewById(R.id.textView1)).setText(R.string.help_text);
		return v;
	}
}
