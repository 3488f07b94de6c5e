/*
 * Describes a menu or category node read by Gson, with nested submenus, two image slots, visible
 * and active flags, and a color parsed from text by a JSON adapter. Getters prefer the newer image
 * slot and create the submenu list on demand. A lazily built shared instance supplies a fixed
 * extra category, and getAdditionalColor derives a lighter opaque shade. Hashing sums the fields
 * and the submenu hashes recursively, and equality compares the fields and the submenus in order.
 */
package pl.wp.sport.data.model;

import android.graphics.Color;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import pl.wp.sport.util.ListUtils;
import pl.wp.sport.util.TextUtils2;
import pl.wp.sport.data.json.adapter.JsonAdapterStringToColor;

public class Menu implements Serializable {
    @SerializedName("categoryId")
    private long categoryId;

    @SerializedName("categoryPath")
    private String categoryPath;

    @SerializedName("name")
    private String name;

    @SerializedName("image")
    private Image image;

    @SerializedName("newImage")
    private Image newImage;

    @SerializedName("subMenu")
    private List<Menu> subMenu;

    @SerializedName("visible")
    private boolean visible;

    /**
     * Keeps this default when the JSON has no colour key, because Gson builds the object through
     * the implicit no-argument constructor; present values go through the adapter.
     */
    @JsonAdapter(JsonAdapterStringToColor.class)
    @SerializedName("colour")
    private int colour = 0xFF43A52A;

    @SerializedName("active")
    private boolean active;

    private static Menu sTemporaryEventCategory;

    /**
     * Built on the first call and then shared, so changes to the returned object are seen by every
     * later caller; only id, path, name and color are set.
     */
    public static Menu getTemporaryEventCategory() {
        if (sTemporaryEventCategory == null) {
            sTemporaryEventCategory = new Menu();
            sTemporaryEventCategory.categoryId = 179601;
            sTemporaryEventCategory.categoryPath = "Rio 2016";
            sTemporaryEventCategory.name = "WIDEO";
            sTemporaryEventCategory.colour = 0xFF43A52A;
        }
        return sTemporaryEventCategory;
    }

    /**
     * Scales each RGB channel by 1.2, truncates and caps it at 255, and forces full alpha; for
     * example red 100 becomes 120 and red 220 becomes 264, capped to 255.
     */
    public static int getAdditionalColor(int color) {
        return Color.argb(
                255,
            Math.min(255, (int) (Color.red(color) * 1.2f)),
            Math.min(255, (int) (Color.green(color) * 1.2f)),
            Math.min(255, (int) (Color.blue(color) * 1.2f))
        );
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryPath() {
        return categoryPath;
    }

    public void setCategoryPath(String categoryPath) {
        this.categoryPath = categoryPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * newImage wins whenever it is non-null, even if its URL is empty, whereas getImageUrl falls
     * back to image in that case.
     */
    public Image getImage() {
        return newImage != null ? newImage : image;
    }

    public String getImageUrl() {
        return (newImage != null && TextUtils2.isNotEmpty(newImage.getUrl()))
                ? newImage.getUrl() :
                (image != null) ? image.getUrl() : null;
    }

    /**
     * Writes only the newer slot; the older image field keeps its value.
     */
    public void setImage(Image newImage) {
        this.newImage = newImage;
    }

    /**
     * Stores the created list so callers can add to it; this turns null into an empty list, which
     * affects equals.
     */
    public List<Menu> getSubMenu() {
        if (subMenu == null) {
            subMenu = new ArrayList<>();
        }
        return subMenu;
    }

    public void setSubMenu(List<Menu> subMenu) {
        this.subMenu = subMenu;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getColour() {
        return colour;
    }

    public void setColour(int colour) {
        this.colour = colour;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public String toString() {
        return String.valueOf(categoryId) + " | " + name;
    }

    @Override
    public int hashCode() {
        // Sum of the id, name and path hashes, the colour and every submenu hash, computed
        // recursively; int overflow wraps.
        int hashCode = (int) categoryId + (name == null ? 0 : name.hashCode()) + (categoryPath != null ? categoryPath.hashCode() : 0) + colour;
        if (subMenu != null) {
            for (Menu menu : subMenu) {
                hashCode += menu.hashCode();
            }
        }
        return hashCode;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Menu)) {
            return false;
        }
        Menu second = (Menu) o;
        // A hash mismatch rejects at once, and colour is compared only through this hash check.
        if (hashCode() != o.hashCode()
                || categoryId != second.categoryId
                || visible != second.visible
                || active != second.active
                || !ListUtils.areEqual(name, second.name)
                || !ListUtils.areEqual(categoryPath, second.categoryPath)
                || !ListUtils.areEqual(image, second.image)
                || !ListUtils.areEqual(newImage, second.newImage)) {
            return false;
        }

        // Submenus must match element by element in the same order; a null list and an empty list
        // count as different.
        if (subMenu != null && second.subMenu != null) {
            if (subMenu.size() != second.subMenu.size()) {
                return false;
            }
            for (int i = 0; i < subMenu.size(); i++) {
                if (!subMenu.get(i).equals(second.subMenu.get(i))) {
                    return false;
                }
            }
        } else if (!(subMenu == null && second.subMenu == null)) {
            return false;
        }
        return true;
    }
}
