package pl.wp.sport.util;

import android.app.Activity;
import android.content.Context;

import pl.wp.sport.data.model.Image;
import pl.wp.sport.data.model.Material;
import pl.wp.sport.data.model.live.Live;
import pl.wp.sport.data.model.liveblog.LiveBlog;

/**
 * Shares what a screen shows as a title and a link: a material, a live blog, one photo of a
 * gallery or a live relation. Facebook gets the bare link, every other app the title and the link.
 */
public class ImageShareHelper {

    public static void share(Activity activity, Material material) {
        share(activity, material.getTitle(), material.getUrl());
    }

    public static void share(Activity activity, LiveBlog liveBlog) {
        share(activity, liveBlog.getInfo().getName(), liveBlog.getInfo().getUrl());
    }

    /**
     * The photo at imageIndex of the material's gallery. A page without a photo of its own (an
     * advert or a social post) shares the material's link.
     */
    public static void share(Activity activity, Material material, int imageIndex) {
        Image image = material.getGallery().get(imageIndex);
        share(activity, material.getTitle(), StringUtils.isEmpty(image.getUrl()) ? material.getUrl() : image.getUrl());
    }

    public static void share(Context context, Live live) {
        ShareHelper.shareText(context, live.getTitle(), getText(live.getTitle(), live.getInfo().getUrl()));
    }

    private static void share(Activity activity, String title, String url) {
        new pl.wp.android.tools.auxiliary.ShareHelper(title, getText(title, url))
                .addCustomShareFacebook(title, url)
                .startShare(activity);
    }

    private static String getText(String title, String url) {
        return title + "\n" + url;
    }
}
