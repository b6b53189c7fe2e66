/*
 * Stand-in for the Parse installation: the subscribed channels are kept in the app's preferences
 * (file "parse", key "channels") instead of on the push server.
 */
package com.parse;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class ParseInstallation {

    static final String PREFERENCES = "parse";
    static final String KEY_CHANNELS = "channels";

    private static final ParseInstallation current = new ParseInstallation();

    public static ParseInstallation getCurrentInstallation() {
        return current;
    }

    public void saveInBackground() {
    }

    synchronized void changeChannel(String channel, boolean subscribe) {
        SharedPreferences preferences = Parse.context.getSharedPreferences(PREFERENCES, 0);
        Set<String> channels = new HashSet<String>(preferences.getStringSet(KEY_CHANNELS, new HashSet<String>()));
        if (subscribe) {
            channels.add(channel);
        } else {
            channels.remove(channel);
        }
        preferences.edit().putStringSet(KEY_CHANNELS, channels).commit();
    }
}
