/*
 * Supplies a ViewPager with one page fragment for each entry of a material's gallery list, read
 * through the shared material field. getCount sizes the pager from that list, and getItem picks
 * the fragment type for each position. After setMaterial swaps the material, getItemPosition
 * returning POSITION_NONE makes the pager rebuild its pages from the new list.
 */
package pl.wp.sport.components.gallery;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import pl.wp.sport.data.model.Material;
import pl.wp.sport.fragment.FragmentGalleryItem;
import pl.wp.sport.fragment.FragmentGalleryItemAdvert;
import pl.wp.sport.fragment.FragmentGallerySocialItem;
import pl.wp.sport.util.StringUtils;

public class GalleryPagerAdapter extends FragmentStatePagerAdapter {

    private Material material;
    private ViewPager viewPager;

    public GalleryPagerAdapter(FragmentManager fm, Material material, ViewPager viewPager) {
        super(fm);
        this.material = material;
        this.viewPager = viewPager;
    }

    /**
     * A reloaded material replaces the one shown; notifyDataSetChanged then shows its pages.
     */
    public void setMaterial(Material material) {
        this.material = material;
    }

    // POSITION_NONE makes the pager recreate every page on data change
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // A null material gives an empty pager, so the adapter can exist before any data arrives.
        return material == null ? 0 : material.getGallery().size();
    }

    // creates the fragment shown on the given page
    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // An entry whose author is exactly "ADVERT" becomes an advert page. Any other entry with a
        // non-empty url becomes a picture page, and one without a url becomes a social item page.
        if ("ADVERT".equals(material.getGallery().get(position).getAuthor())) {
            long categoryId = 0;
            // The advert uses the first category's id. With no categories list it stays 0, and an
            // empty list makes get(0) throw, which the catch also turns into 0.
            try {
                if (material.getCategories() != null) {
                    categoryId = material.getCategories().get(0).getCategoryId();
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            fragment = FragmentGalleryItemAdvert.newInstance(categoryId);
        } else {
            if (!StringUtils.isEmpty(material.getGallery().get(position).getUrl())){
                fragment = FragmentGalleryItem.newInstance(material.getGallery().get(position));
            } else {
                fragment = FragmentGallerySocialItem.newInstance(material.getGallery().get(position));
            }
        }
        return fragment;
    }
}
