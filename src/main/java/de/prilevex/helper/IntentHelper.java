/*
 * Builds the Intents the app launches. In-app navigation intents have animations turned off, and
 * implicit intents cover dialing, maps, browsing, text sharing and sharing or viewing images.
 * Callers start the returned Intent themselves; nothing here starts an activity.
 */
package de.prilevex.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import de.prilevex.activity.DashboardActivity;

public class IntentHelper {
    public static Intent getHomeIntent(Context context) {
        Intent intent = IntentHelper.getIntent(context, DashboardActivity.class);
        // Together with CLEAR_TOP, this reuses an existing dashboard instance and finishes the
        // activities above it instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static Intent getIntent(Context context, Class cls) {
        Intent intent = new Intent(context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }

    public static Intent getPhoneCallIntent(String number) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call.
        return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
    }

    public static Intent getGoogleMapsPinIntent(double latitude, double longitude, String label, int zoom) {
        // For example, 52.5, 13.4, label Praxis and zoom 15 give geo:52.5,13.4?q=Praxis&z=15.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + latitude + "," + longitude + "?q=" + label + "&z=" + zoom));
    }

    public static Intent getBrowserIntent(String url) {
        String myUrl = url;
        if (!TextUtils.isEmpty(myUrl) && !myUrl.startsWith("http")) {
            myUrl = "http://" + myUrl;
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(myUrl));
    }

    public static Intent getShareIntent(String subject, String text) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    public static Intent getCropImageIntent() {
        return null;
    }

    public static Intent getShareMediaIntent(Context context, Uri mediaUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, mediaUri);
        return intent;
    }

    public static Intent getViewMediaIntent(Context context, Uri mediaUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(mediaUri, "image/*");
        return intent;

    }
}
