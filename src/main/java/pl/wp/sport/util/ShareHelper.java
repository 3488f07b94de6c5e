/*
 * Builds a share chooser in which chosen apps, identified by package name, receive their own
 * subject and text, while every other app gets the constructor's defaults. withFacebook and
 * withTwitter register these overrides and return this for chaining. share then asks the package
 * manager for activities that accept the share action and MIME type, and builds one explicit
 * intent per activity. shareText is a separate static path that sends one subject and text to all
 * apps.
 */
package pl.wp.sport.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareHelper {

    /**
     * A later call for the same package replaces the earlier override.
     */
    private HashMap<String, ShareTarget> targetsByPackage = new HashMap<String, ShareTarget>();
    private final ShareTarget defaultTarget;

    private String shareAction = Intent.ACTION_SEND;
    private String shareMimeType = "text/plain";

    public ShareHelper(String subject, String text) {
        defaultTarget = new ShareTarget(null, subject, text);
    }

    public ShareHelper withFacebook(String subject, String text) {
        targetsByPackage.put("com.facebook.katana", new ShareTarget("com.facebook.katana", subject, text));
        return this;
    }

    public ShareHelper withTwitter(String subject, String text) {
        targetsByPackage.put("com.twitter.android", new ShareTarget("com.twitter.android", subject, text));
        return this;
    }

    public void share(Activity activity) {
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        Intent shareIntent = new Intent();
        shareIntent.setAction(shareAction);
        shareIntent.setType(shareMimeType);
        
        // If no activity accepts the intent, share returns without starting anything.
        List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(shareIntent, 0);
        if (!resInfo.isEmpty()){
            for (ResolveInfo info : resInfo) {
                String packageName = info.activityInfo.packageName;
                ShareTarget target = targetsByPackage.containsKey(packageName)
                        ? targetsByPackage.get(packageName)
                        : defaultTarget;
                Intent targetedShare = new Intent();
                // Each entry gets an explicit component, so each chooser row launches exactly that
                // activity with its own extras.
                targetedShare.setComponent(new ComponentName(packageName, info.activityInfo.name));
                targetedShare.setAction(shareAction);
                targetedShare.setType(shareMimeType);
                targetedShare.putExtra(Intent.EXTRA_TEXT, target.text);
                targetedShare.putExtra(Intent.EXTRA_SUBJECT, target.subject);
                targetedShare.setPackage(packageName);
                targetedShareIntents.add(targetedShare);
            }

            if (!targetedShareIntents.isEmpty()) {
                // The first targeted intent becomes the chooser's main intent and is removed from
                // the list so it is not listed twice; the rest are passed as
                // EXTRA_INITIAL_INTENTS.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Wybierz aplikację");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                activity.startActivity(chooserIntent);
            }
        }
    }

    public static void shareText(Context context, String title, String text) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(shareIntent, "Wybierz aplikację"));
    }

    static class ShareTarget {
        String packageName;
        String subject;
        String text;

        ShareTarget(String packageName, String subject, String text) {
            this.packageName = packageName;
            this.subject = subject;
            this.text = text;
        }
    }
}
