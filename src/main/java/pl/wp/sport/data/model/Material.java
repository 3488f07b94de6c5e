/*
 * Holds one news item read by Gson, with getters that turn missing strings into "" and most
 * missing lists into new empty lists. It classifies the item from its type text or a numeric push
 * code, picks a display photo, and renders a range of paragraph chunks into a full HTML page with
 * styling, video iframes and optional scripts. Its category color comes from the main category or
 * the application's category registry and is cached in a field. Ordering puts the newest
 * publication first with title as tie-breaker, while equality and hashing use only the id.
 */
package pl.wp.sport.data.model;

import android.text.Html;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import pl.wp.sport.ApplicationSport;
import pl.wp.sport.util.TextUtils2;
import pl.wp.sport.util.TimeFormatter;

public class Material implements Serializable, Comparable<Material> {

    @SerializedName("id")
    private long id;

    @SerializedName("title")
    private String title;

    @SerializedName("url")
    private String url;

    @SerializedName("lead")
    private String lead;

    @SerializedName("categories")
    private List<Menu> categories;

    @SerializedName("created")
    private long created;

    @SerializedName("photo")
    private String photo;

    /**
     * Either JSON key fills this field; if both appear, Gson keeps the last one it reads.
     */
    @SerializedName(value = "published", alternate = { "timestamp" })
    private long published;

    @SerializedName("isVideo")
    private boolean isVideo;

    @SerializedName(value = "isTvp", alternate = { "isTvpVideo" })
    private boolean isFromTvp;

    @SerializedName("isLive")
    private boolean isLive;

    @SerializedName("content")
    private List<ContentChunk> content;

    @SerializedName("video")
    private List<Video> video;

    @SerializedName("gallery")
    private List<Image> gallery;

    @SerializedName("images")
    private List<Image> images;

    @SerializedName("leadImages")
    private List<Image> leadImages;

    @SerializedName("opinionCount")
    private int opinionCount;

    @SerializedName("source")
    private String source;

    @SerializedName("type")
    private String type;

    @SerializedName("isGlonews")
    private boolean glonews;

    @SerializedName("tags")
    private List<String> tags;

    /**
     * Set through setMainCategory; it takes priority in getCategoryColor and getMainCategoryName.
     */
    private Menu mMainCategory;
    /**
     * Cached color where 0 means not resolved yet; filled only by getCategoryColor.
     */
    private int mCategoryColor = 0;

    public boolean isFromTvp() {
        return isFromTvp;
    }

    public void setFromTvp(boolean fromTvp) {
        isFromTvp = fromTvp;
    }

    public boolean isLive(){
        return isLive;
    }

    public void setLive(boolean live){
        isLive = live;
    }

    /**
     * Null becomes "", so the text getters built on it never return null.
     */
    protected static String getSafe(String text) {
        return (text != null) ? text : "";
    }

    /**
     * Exact, case-sensitive match on the raw type text; blank or unlisted text gives UNKNOWN, and
     * LIVE_SKIJUMP and LIVE can come only from this path, not from push codes.
     */
    public Type getType() {
        if (TextUtils2.isBlank(type)) {
            return Type.UNKNOWN;
        } else {
            switch (type) {
                case "article":
                    return Type.ARTICLE;
                case "video":
                    return Type.VIDEO;
                case "gallery":
                    return Type.GALLERY;
                case "photoarticle":
                    return Type.PHOTOARTICLE;
                case "liveblog":
                    return Type.LIVEBLOG;
                case "live":
                    return Type.LIVE;
                case "football":
                    return Type.LIVE_FOOTBALL;
                case "skijump":
                    return Type.LIVE_SKIJUMP;
                default:
                    return Type.UNKNOWN;
            }
        }
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Each constant carries its lowercase text form, returned by getShortTextType.
     */
    public enum Type {
        ARTICLE("article"),
        GALLERY("gallery"),
        LIVE_FOOTBALL("football"),
        LIVE_SKIJUMP("skijump"),
        LIVEBLOG("liveblog"),
        PHOTOARTICLE("photoarticle"),
        VIDEO("video"),
        LIVE("live"),
        UNKNOWN("unknown");

        String shortTextType;

        Type(String type) {
            this.shortTextType = type;
        }

        /**
         * Codes 0 through 5 map to six types in this order; any other code, negative ones
         * included, gives UNKNOWN.
         */
        public static Type fromPushType(int type){
            switch (type){
                case 0:
                    return ARTICLE;
                case 1:
                    return GALLERY;
                case 2:
                    return LIVEBLOG;
                case 3:
                    return LIVE_FOOTBALL;
                case 4:
                    return PHOTOARTICLE;
                case 5:
                    return VIDEO;
                default:
                    return UNKNOWN;
            }

        }

        public String getShortTextType() { return shortTextType; }
    }

    public String getMaterialDate() {
        return TimeFormatter.formatTime(getPublished());
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return getSafe(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return getSafe(url);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLead() {
        return getSafe(lead);
    }

    public void setLead(String lead) {
        this.lead = lead;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public int getOpinionCount() {
        return opinionCount;
    }

    public void setOpinionCount(int opinionCount) {
        this.opinionCount = opinionCount;
    }

    public long getPublished() {
        return published;
    }

    public void setPublished(long published) {
        this.published = published;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    /**
     * A missing gallery yields a fresh empty list, so items added to it are not kept by this
     * object.
     */
    public List<Image> getGallery() {
        return (gallery == null) ? new ArrayList<Image>() : gallery;
    }

    public void setGallery(List<Image> gallery) {
        this.gallery = gallery;
    }

    public List<Menu> getCategories() {
        return categories == null ? new ArrayList<Menu>() : categories;
    }

    public void setCategories(List<Menu> categories) {
        this.categories = categories;
    }

    /**
     * Unlike the gallery, content and video getters, this returns null when the list is absent, as
     * does getImages.
     */
    public List<Image> getLeadImages() {
        return leadImages;
    }

    public void setLeadImages(List<Image> leadImages) {
        this.leadImages = leadImages;
    }

    public List<Image> getImages() {
        return images;
    }

    public String getSource() {
        return getSafe(source);
    }

    public void setSource(String source) {
        this.source = source;
    }

    public List<ContentChunk> getContent() {
        return content == null ? new ArrayList<ContentChunk>() : content;
    }

    public void setContent(List<ContentChunk> content) {
        this.content = content;
    }

    public List<Video> getVideo() {
        return video == null ? new ArrayList<Video>() : video;
    }

    public void setVideo(List<Video> video) {
        this.video = video;
    }

    /**
     * Uses the first lead image URL, else the first image URL, else the photo field if it is
     * non-empty, else null.
     */
    public String getPhoto() {
        return (getLeadImages() != null) && !getLeadImages().isEmpty() ? getLeadImages().get(0).getUrl() :
                (getImages() != null) && (!getImages().isEmpty()) ? getImages().get(0).getUrl() :
                    (TextUtils2.isNotEmpty(photo)) ? photo : null;
    }

    /**
     * Formats article's paragraphs, video and image to HTML format
     * @param limit - how many paragraphs load
     * @param offset - index of the first paragraph to load
     * @return formatted html page
     */
    public String getArticleFormattedContent(int limit, int offset, String rekid, String wpSn) {
        // Returns "" with no page at all when the selected range holds no non-blank paragraph;
        // rekid and wpSn are used only in the player script below.
        String content = getParagraphsWithOffset(limit, offset);

        if (content.isEmpty()) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        // Replacing relative links with absolute ones
        content = content.replaceAll("href=\"(\\.\\./){1,3}", "href=\"http://sports-portal.example/");

        // Each video's placeholder tag is swapped for its iframe markup in list order; a video
        // whose tag is not in the selected paragraphs changes nothing.
        if (video != null) {
            for (int i = 0; i < video.size(); ++i) {
                content = content.replace(video.get(i).getReplaceTag(), video.get(i).getAsIframe());
            }
        }

        // The style sheet and viewport are fixed, and the font is loaded from the app's bundled
        // assets.
        stringBuilder
                .append("<html><head><style>")
                .append("@font-face {font-family:'roboto';src:url('file:///android_asset/Roboto-Light.ttf');}")
                .append("body {")
                .append("background:white;")
                .append("line-height:25px;")
                .append("font-size:19px;")
                .append("font-family:'roboto';")
                .append("max-width:100%;")
                .append("margin:0;")
                .append("word-wrap:break-word;")
                .append("overflow: auto")
                .append("}")
                .append("img{display: inline;height: auto;max-width: 100%;}")
                .append("a:link{color:#3498db;}")
                .append("a:visited{color:#3498db;}")
                .append("a:hover{color:#3498db;}")
                .append("a:active{color:#3498db;}")
                .append("</style>")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">");
        // Player setup is added only when the content references the player object; rekid is
        // written as a bare script expression while wpSn is placed inside single quotes.
        if (content.contains("WP.player")) {
            stringBuilder.append("<script>var wp_cookie_info = false;var rekid = " + rekid + ";var wp_sn='"+ wpSn + "';</script>\n");
            stringBuilder.append("<script src=\"//cdn.sports-portal.example/a/i/stg/player-core.js\" type=\"text/javascript\" charset=\"utf-8\"></script>");
        }
        // The embed script is added whenever the word appears anywhere in the content, plain text
        // included.
        if(content.contains("instagram")) {
            stringBuilder.append("<script defer src=\"https://platform.instagram.com/en_US/embeds.js\"></script>");
        }


        stringBuilder
                .append("</head><body>")
                .append(content)
                .append("</body></html>");

        return stringBuilder.toString();
    }

    /**
     * An index past the end, or a null chunk, gives "" instead of throwing.
     */
    public String getParagraph(int index) {
        return (content != null && index < content.size() && content.get(index) != null)
                ? content.get(index).getData()
                : "";
    }

    /**
     * Walks from offset up to offset+limit-1, capped at the list size; blank paragraphs are
     * skipped but still use up the limit. Example: limit 3, offset 2, five chunks with chunk 3
     * blank gives chunks 2 and 4, each wrapped as <br/>text<br/>&nbsp;.
     */
    public String getParagraphsWithOffset(int limit, int offset) {
        if (content == null) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();

        for (int i = offset; i < offset + limit && i < content.size(); ++i) {
            String paragraph = getParagraph(i);
            if (!TextUtils2.isBlank(paragraph)) {
                stringBuilder
                        .append("<br/>") // Separator between paragraphs
                        .append(paragraph)
                        .append("<br/>&nbsp;"); // Separator between paragraphs
            }
        }

        return stringBuilder.toString();
    }

    /**
     * With a main category, always rereads its colour and caches it. Otherwise it scans the
     * categories in order and takes the first one found in the application registry, caching its
     * colour. When none is found it returns the default without caching, so the scan repeats on
     * the next call. A cached value of 0 cannot be told apart from an unresolved one.
     */
    public int getCategoryColor() {
        if (mMainCategory != null) {
            mCategoryColor = mMainCategory.getColour();
            return mCategoryColor;
        } else if (mCategoryColor == 0) {
            for (Menu category : getCategories()) {
                Menu entry = ApplicationSport.getInstance().getCategory(category.getCategoryId());
                if (entry != null) {
                    mCategoryColor = entry.getColour();
                    return mCategoryColor;
                }
            }
            return 0xFF43A52A; // default color
        } else {
            return mCategoryColor;
        }
    }

    public Menu getMainCategory() {
        return mMainCategory;
    }

    public void setMainCategory(Menu mainCategory) {
        this.mMainCategory = mainCategory;
    }

    /**
     * Returns a fixed name for the first category, in list order, whose id is one of three special
     * ids; otherwise it uses getMainCategoryName. The id is narrowed to int before matching.
     */
    public String getMainCategoryNameEuro() {
        for (Menu category : getCategories()) {
            switch ((int) category.getCategoryId()) {
                case 10863:
                    return "EURO 2016";
                case 7755:
                    return "Reprezentacja Polski";
                case 53297:
                    return "SportowyBar";
            }
        }

        return getMainCategoryName();
    }

    /**
     * Falls back to a fixed default label when there is no main category or its name is empty.
     */
    public String getMainCategoryName() {
        return (mMainCategory != null && !TextUtils.isEmpty(mMainCategory.getName())) ?
                mMainCategory.getName() : "Wiadomości";
    }

    public boolean isGlonews() {
        return glonews;
    }

    public void setGlonews(boolean glonews) {
        this.glonews = glonews;
    }

    public List<String> getTags() {
        return tags == null ? new ArrayList<String>() : tags;
    }

    public boolean containsTag(String tag) {
        return tags != null && !tags.isEmpty() && tags.contains(tag);
    }

    /**
     * Parses a Result wrapper and passes each title and lead through
     * Html.fromHtml(...).toString(), which decodes entities and drops tags; the getters supply ""
     * in place of null.
     */
    public static List<Material> fromJson(Reader json) {
        java.lang.reflect.Type type = new TypeToken<Result<Material>>(){}.getType();
        Result<Material> typesResult = new Gson().fromJson(json, type);
        List<Material> materials = typesResult.getResults();

        for (Material material : materials) {
            material.setTitle(Html.fromHtml(material.getTitle()).toString());
            material.setLead(Html.fromHtml(material.getLead()).toString());
        }

        return typesResult.getResults();
    }

    /**
     * Parses a single object without the HTML cleanup that fromJson applies.
     */
    public static Material fromJsonObject(Reader json) {
        return new Gson().fromJson(json, Material.class);
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Items flagged glonews come first; within the same flag the newer published time comes first,
     * then titles in ascending order. Example: published 200 sorts before published 100.
     */
    public static final Comparator<Material> CUSTOM_COMPARATOR = (lhs, rhs) -> {
        if (lhs.glonews && !rhs.glonews) {
            return -1;
        } else if (!lhs.glonews && rhs.glonews) {
            return 1;
        } else if (lhs.published == rhs.published) {
            return lhs.title.compareTo(rhs.title);
        } else if (lhs.published > rhs.published) {
            return -1;
        } else {
            return 1;
        }
    };

    /**
     * Same order as CUSTOM_COMPARATOR without the glonews grouping.
     */
    @Override
    public int compareTo(Material another) {
        return published == another.published ? title.compareTo(another.title)
                : published > another.published ? -1 : 1;
    }

    /**
     * Only the id counts, so two items with the same id but different content are equal.
     */
    @Override
    public boolean equals(Object o) {
        // using id as index
        return o instanceof Material && id == ((Material) o).id;
    }

    @Override
    public int hashCode() {
        // The narrowing cast keeps only the low 32 bits of the id.
        return (int) id;
    }
}
