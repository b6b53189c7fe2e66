package de.prilevex.activity.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.prilevex.R;
import de.prilevex.helper.IntentHelper;

/**
 * The practice on a map. No map renderer is part of the app: the page shows the practice's address,
 * and a tap hands it to a maps app.
 */
public class MapFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = View.inflate(getActivity(), R.layout.fragment_map, null);
		v.setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		startActivity(IntentHelper.getGoogleMapsPinIntent(0, 0, getString(R.string.map_address), 15));
	}
}
