/*
 * Builds a share chooser in which chosen apps get their own title and text, and every other app
 * gets the default pair. The builder methods key the custom data by package name, so a later entry
 * for the same package replaces an earlier one. startShare(Activity) lists every activity that
 * accepts ACTION_SEND with text/plain. It then builds one explicit intent per activity and opens
 * the system chooser with those intents.
 */
package pl.wp.android.tools.auxiliary;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareHelper {

    private String mAction;
    private String mType;

    /**
     * packageName is null for the default data, mMainData.
     */
    class ShareData {
        ShareData(String pPackageName, String pTitle, String pContent) {
            packageName=pPackageName;
            mTitle=pTitle;
            mContent=pContent;
        }
        String packageName;
        String mTitle;
        String mContent;
    }

    /**
     * Package name to custom data. Packages without an entry fall back to mMainData.
     */
    private HashMap<String, ShareData> mShareData=new HashMap<>();

    public static final String PACKAGE_COM_FACEBOOK_KATANA="com.facebook.katana";
    public static final String PACKAGE_COM_GMAIL="com.google.android.gm";
    public static final String PACKAGE_COM_INBOX="com.google.android.apps.inbox";
    public static final String PACKAGE_COM_TWITTER_ANDROID="com.twitter.android";

    private final ShareData mMainData;

    /**
     * Plain chooser over one implicit intent. It ignores any custom per-package data.
     */
    public static void startShare(Activity pActivity, String pTitle, String pContent){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, pTitle);
        shareIntent.putExtra(Intent.EXTRA_TEXT, pContent);
        shareIntent.setType("text/plain");
        pActivity.startActivity(Intent.createChooser(shareIntent, "Wybierz aplikację"));
    }

    public ShareHelper(String pTitle,String pContent){
        mAction=Intent.ACTION_SEND;
        mType="text/plain";
        mMainData=new ShareData(null,pTitle,pContent);
    }

    public ShareHelper addCustomShare(String pPackage,String pTitle, String pContent){
        ShareData lData=new ShareData(pPackage,pTitle,pContent);
        mShareData.put(pPackage, lData);
        return this;
    }

    public ShareHelper addCustomShareFacebook(String pTitle, String pContent){
        ShareData lData=new ShareData(PACKAGE_COM_FACEBOOK_KATANA,pTitle,pContent);
        mShareData.put(PACKAGE_COM_FACEBOOK_KATANA, lData);
        return this;
    }

    public ShareHelper addCustomShareGmail(String pTitle, String pContent){
        ShareData lData=new ShareData(PACKAGE_COM_GMAIL,pTitle,pContent);
        mShareData.put(PACKAGE_COM_GMAIL, lData);
        return this;
    }

    public ShareHelper addCustomShareInbox(String pTitle, String pContent){
        ShareData lData=new ShareData(PACKAGE_COM_INBOX,pTitle,pContent);
        mShareData.put(PACKAGE_COM_INBOX, lData);
        return this;
    }

    public ShareHelper addCustomShareTwitter(String pTitle, String pContent){
        ShareData lData=new ShareData(PACKAGE_COM_TWITTER_ANDROID,pTitle,pContent);
        mShareData.put(PACKAGE_COM_TWITTER_ANDROID, lData);
        return this;
    }


    // start share
    public void startShare(Activity pActivity){
        ShareData lData=null;
        String lPackage=null;
        Intent lShareIntent = null;
        List<Intent> lTargetIntents = new ArrayList<Intent>();
        Intent intent = new Intent();
        intent.setAction(mAction);
        intent.setType(mType);

        List<ResolveInfo> resInfo = pActivity.getPackageManager().queryIntentActivities(intent, 0);
        if(!resInfo.isEmpty()){
            // iterate all interested activities
            for(ResolveInfo ri : resInfo){
                lPackage=ri.activityInfo.packageName;
                // Looks up by package, so an app that exposes several share activities gets the
                // same data for each of them.
                if(mShareData.containsKey(lPackage)){
                    lData=mShareData.get(lPackage);
                } else {
                    lData=mMainData;
                }

                lShareIntent = new Intent();
                // An explicit component makes each chooser entry open exactly that activity, with
                // that activity's own extras.
                lShareIntent.setComponent(new ComponentName(lPackage, ri.activityInfo.name));
                lShareIntent.setAction(mAction);
                lShareIntent.setType(mType);
                lShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, lData.mContent);
                lShareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, lData.mTitle);
                lShareIntent.setPackage(lPackage);
                lTargetIntents.add(lShareIntent);

            }
            if(!lTargetIntents.isEmpty()){
                // createChooser needs one base intent. remove(0) uses the first target as the base
                // so it does not appear again in the initial intents. If no activity matched,
                // nothing starts.
                Intent chooserIntent = Intent.createChooser(lTargetIntents.remove(0), "Wybierz aplikację");

                // The remaining targets are added as extra chooser entries and must be passed as a
                // Parcelable array.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, lTargetIntents.toArray(new Parcelable[]{}));
                pActivity.startActivity(chooserIntent);
            }
        }
    }
}
