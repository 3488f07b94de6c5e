package pl.wp.android.gwpupdatechecker;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * What a listener runs to update: opens the app's store page, in the store app when there is one,
 * else on the web.
 */
public class UpdateAction {

    public void update(Context pContext) {
        try {
            pContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pContext.getPackageName())));
        } catch (ActivityNotFoundException e) {
            pContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pContext.getPackageName())));
        }
    }
}
