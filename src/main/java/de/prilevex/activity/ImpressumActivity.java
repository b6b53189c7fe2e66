/*
 * Hosts ImpressumFragment in a single container and sends Up to the home screen. On first creation
 * it builds the fragment, passes the activity's intent extras as its arguments and puts it into
 * the container.
 */
package de.prilevex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import de.prilevex.R;
import de.prilevex.activity.fragments.ImpressumFragment;
import de.prilevex.helper.IntentHelper;

public class ImpressumActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_one);

        getSupportActionBar().setHomeButtonEnabled(true);

        // After recreation the fragment manager restores the fragment, so replacing it here would
        // swap it for a new one and drop its state.
        if (savedInstanceState == null) {
            Fragment f = ImpressumFragment.newInstance();
            f.setArguments(getIntent().getExtras());
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment1, f);
            fragmentTransaction.commit();
        }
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
}
