/*
 * Opens a fragment inside a tab's container and puts it on the back stack under a name that counts
 * the tab's earlier entries, so each tab's sub-screens get distinct back-stack names.
 */
package de.prilevex.helper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import de.prilevex.App;

public class PagerFragmentTransaction {

    public static void add(int pageId, FragmentManager mFragmentManager, Fragment fragment, String name) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.replace(App.TAB_ID + pageId, fragment);
        // This is string concatenation, not a sum: with TAB_ID 100 and pageId 2 the key is 1002,
        // while the container id used above is 102.
        final String pagerKey = "" + App.TAB_ID + pageId;
        int stackCount = 0;
        for (int i = 0, size = mFragmentManager.getBackStackEntryCount(); i < size; i++) {
            final String entryName = mFragmentManager.getBackStackEntryAt(i).getName();
            if (entryName.startsWith(pagerKey)) {
                stackCount++;
            }
        }
        ft.addToBackStack(pagerKey + stackCount + name);
        ft.commit();
    }
}
