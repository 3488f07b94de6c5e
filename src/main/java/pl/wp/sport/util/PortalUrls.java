/*
 * Recognises the portal's URL kinds by regular-expression prefix and extracts the numeric id that
 * follows the video, relation or gallery marker. Each call compiles its pattern anew. Using find()
 * with a leading ^ makes each pattern a prefix test. Both the plain host and the optional "m."
 * host are accepted, over http only.
 */
package pl.wp.sport.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PortalUrls {

    public static boolean isVideoUrl(String urlString) {
        // \S+ spans any number of path segments, so the marker may appear at any depth after the
        // host.
        Pattern p = Pattern.compile("^http://(m\\.)?matchdaily\\.example/\\S+/wideo/");
        Matcher m = p.matcher(urlString);

        return m.find();
    }

    public static boolean isGalleryUrl(String urlString) {
        Pattern p = Pattern.compile("^http://(m\\.)?matchdaily\\.example/\\S+/zdjecia/galeria/");
        Matcher m = p.matcher(urlString);

        return m.find();
    }

    public static boolean isRelationUrl(String urlString) {
        Pattern p = Pattern.compile("^http://(m\\.)?matchdaily\\.example/\\S+/relacja/");
        Matcher m = p.matcher(urlString);

        return m.find();
    }

    public static boolean isHomeUrl(String urlString) {
        // Matches only the bare host with an optional trailing slash; any path, query or fragment
        // fails.
        Pattern p = Pattern.compile("^http://(m\\.)?matchdaily\\.example/?$");
        Matcher m = p.matcher(urlString);

        return m.find();
    }

    public static long getVideoId(String videoUrl) {
        return extractId(videoUrl, "^http://(m\\.)?matchdaily\\.example/\\S+/wideo/");
    }

    public static long getRelationId(String relationUrl) {
        return extractId(relationUrl, "^http://(m\\.)?matchdaily\\.example/\\S+/relacja/");
    }

    public static long getGalleryId(String galleryUrl) {
        return extractId(galleryUrl, "^http://(m\\.)?matchdaily\\.example/\\S+/zdjecia/galeria/");
    }

    // Strips the URL prefix and parses the id up to the next '/'; -1 if it is not a number
    private static long extractId(String input, String prefixPattern) {
        Pattern p = Pattern.compile(prefixPattern);
        Matcher m = p.matcher(input);

        // The greedy \S+ makes the removed prefix end at the last marker in the URL, so a
        // remaining "123/some-title" is cut to "123" and parses to 123. If the prefix does not
        // match, nothing is removed and the whole URL fails to parse, giving -1.
        String idStr = m.replaceFirst("");
        int ch = idStr.indexOf('/');
        // A remainder that starts with '/' (index 0) is not cut, so it fails to parse.
        if (ch > 0) {
            idStr = idStr.substring(0, ch);
        }

        long id = -1;
        try {
            id = Long.parseLong(idStr);
        } catch (Exception e) {
        }

        return id;
    }
}
