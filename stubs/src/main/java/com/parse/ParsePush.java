/*
 * Stand-in for Parse push subscriptions: channels are recorded on the local installation.
 */
package com.parse;

public class ParsePush {

    public static void subscribeInBackground(String channel) {
        ParseInstallation.getCurrentInstallation().changeChannel(channel, true);
    }

    public static void unsubscribeInBackground(String channel) {
        ParseInstallation.getCurrentInstallation().changeChannel(channel, false);
    }
}
