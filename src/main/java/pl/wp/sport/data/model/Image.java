/*
 * Holds one image or gallery slide filled by Gson from the fields named in SerializedName.
 * Equality compares its size and texts.
 */
package pl.wp.sport.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import pl.wp.sport.util.ListUtils;

/**
 * An image or gallery slide. A slide without url is a social embed whose HTML is in content.
 */
public class Image implements Serializable {

    @SerializedName("url")
    private String url;

    @SerializedName("width")
    private int width;

    @SerializedName("height")
    private int height;

    @SerializedName("author")
    private String author;

    @SerializedName("content")
    private String content;

    @SerializedName("name")
    private String name;

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        // The only setter; every other field keeps the value read from the data.
        this.author = author;
    }

    public String getContent() {
        return content;
    }

    /**
     * The slide's title, shown above its description in the gallery.
     */
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without a null check.
        if (!(o instanceof Image)) {
            return false;
        }
        Image second = (Image) o;
        // The name is not compared, so two slides that differ only in their name are equal.
        return width == second.width
                && height == second.height
                && ListUtils.areEqual(url, second.url)
                && ListUtils.areEqual(author, second.author)
                && ListUtils.areEqual(content, second.content);
    }

    @Override
    public int hashCode() {
        // The hash uses url, width and height, all of which equals compares, so equal images hash
        // alike. Example: url null, width 2, height 3 gives 0 + 62 + 3 = 65.
        return (url == null ? 0 : url.hashCode()) + 31 * width + height;
    }
}
