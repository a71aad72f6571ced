/*
 * Builds view intents for a client's four social links. Each intent is aimed at the network's own
 * app when that package is installed.
 */
package wseemann.media.disconection.libs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class SocialMedia {
    /**
     * Links are kept as given, and an empty link still yields an intent.
     */
    private final String facebook, instagram, twitter, youtube;

    public SocialMedia(String facebook, String instagram, String twitter, String youtube) {
        this.facebook = facebook;
        this.instagram = instagram;
        this.twitter = twitter;
        this.youtube = youtube;
    }

    public Intent getOpenFacebookIntent(Context context) {
        return open(context, facebook, "com.facebook.katana");
    }

    public Intent getOpenInstagramIntent(Context context) {
        return open(context, instagram, "com.instagram.android");
    }

    public Intent getOpenTwitterIntent(Context context) {
        return open(context, twitter, "com.twitter.android");
    }

    public Intent getOpenYouTubeIntent(Context context) {
        return open(context, youtube, "com.google.android.youtube");
    }

    private Intent open(Context context, String link, String app) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        try {
            // This throws NameNotFoundException when the package is absent. setPackage is then
            // skipped, and the intent goes to any app that handles the link.
            context.getPackageManager().getPackageInfo(app, 0);
            intent.setPackage(app);
        } catch (PackageManager.NameNotFoundException e) {
            // Not installed: any browser opens the link.
        }
        return intent;
    }
}
