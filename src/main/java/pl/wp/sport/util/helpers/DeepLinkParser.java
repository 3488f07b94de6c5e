package pl.wp.sport.util.helpers;

import android.app.Activity;
import android.net.Uri;

import pl.wp.sport.activity.ActivityArticlePush;
import pl.wp.sport.activity.live.ActivityLive;
import pl.wp.sport.data.model.Material;
import pl.wp.sport.util.PortalUrls;

/**
 * Reads the links the app is given (a push's deep link, a VIEW intent into the main screen). The
 * forms it knows:
 * <ul>
 * <li>any link with the query parameters {@code type}, a push type code as read by
 * {@link Material.Type#fromPushType(int)}, and {@code id}, e.g.
 * {@code http://matchdaily.example/?type=2&id=15} (live blog 15);</li>
 * <li>the portal's pages (PortalUrls): {@code .../wideo/<id>} a video,
 * {@code .../zdjecia/galeria/<id>} a gallery, {@code .../relacja/<id>} a live relation.</li>
 * </ul>
 * Any other link, the portal's home page too, names nothing.
 */
public class DeepLinkParser {

    public static class DeepLink {
        public long id;
        public Material.Type type;

        DeepLink(Material.Type type, long id) {
            this.type = type;
            this.id = id;
        }
    }

    /**
     * Null when the link names nothing: an unknown form or type code, or an id that is not a
     * positive number.
     */
    public DeepLink parse(Uri uri) {
        String url = uri.toString();
        Material.Type type = Material.Type.UNKNOWN;
        long id = -1;

        if (uri.isHierarchical() && uri.getQueryParameter("type") != null && uri.getQueryParameter("id") != null) {
            try {
                type = Material.Type.fromPushType(Integer.parseInt(uri.getQueryParameter("type")));
                id = Long.parseLong(uri.getQueryParameter("id"));
            } catch (NumberFormatException e) {
                return null;
            }
        } else if (PortalUrls.isVideoUrl(url)) {
            type = Material.Type.VIDEO;
            id = PortalUrls.getVideoId(url);
        } else if (PortalUrls.isGalleryUrl(url)) {
            type = Material.Type.GALLERY;
            id = PortalUrls.getGalleryId(url);
        } else if (PortalUrls.isRelationUrl(url)) {
            type = Material.Type.LIVE_FOOTBALL;
            id = PortalUrls.getRelationId(url);
        }

        return type == Material.Type.UNKNOWN || id <= 0 ? null : new DeepLink(type, id);
    }

    /**
     * Opens what the link names: a live relation in ActivityLive, a material (article, gallery,
     * video, live blog) in ActivityArticlePush. A link that names nothing leaves the caller, the
     * home screen, as it is.
     */
    public DeepLink parse(Activity activity, Uri uri) {
        DeepLink deepLink = parse(uri);
        if (deepLink == null) {
            return null;
        }

        switch (deepLink.type) {
            case LIVE_FOOTBALL:
            case LIVE_SKIJUMP:
                ActivityLive.start(activity, deepLink.id);
                break;
            default:
                // The link gives no category; the material's own is read once it is loaded.
                activity.startActivity(ActivityArticlePush.createIntent(activity, 0, deepLink.id, deepLink.type, uri.toString()));
                break;
        }
        return deepLink;
    }
}
