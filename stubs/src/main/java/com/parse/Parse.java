/*
 * Stand-in for the Parse push SDK, which would talk to an outside server. No network: it only
 * remembers the application context so that the installation can keep its channels in the app's
 * preferences.
 */
package com.parse;

import android.content.Context;

public class Parse {

    static Context context;

    public static void initialize(Context context, String applicationId, String clientKey) {
        Parse.context = context.getApplicationContext();
    }
}
