/*
 * Lists a category and its visible subcategories so the user can pick one, passing the selected id
 * to each category cell. init looks up the category from the material manager and flattens its
 * visible children into mSubCategories, one nested level deep. getData builds cells from that
 * list, turning children that have their own submenu into spacer cells followed by their visible
 * children. After the first layout, a blank cell is added if the list overflows the screen. A tap
 * on a regular category cell updates the selection and hands the menu to the hosting
 * ActivityNewsCategory.
 */
package pl.wp.sport.fragment;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.EnumSet;

import pl.wp.android.tools.components.XdList;
import pl.wp.android.tools.components.cells.IXdCell;
import pl.wp.android.tools.components.fragments.AXdFragmentList;
import pl.wp.sport.ApplicationSport;
import pl.wp.sport.R;
import pl.wp.sport.activity.ActivityNewsCategory;
import pl.wp.sport.cells.BlankCell;
import pl.wp.sport.cells.NewsCategoryCell;
import pl.wp.sport.cells.NewsCategorySpacerCell;
import pl.wp.sport.data.model.Menu;

public class FragmentListCategoryPicker extends AXdFragmentList implements AdapterView.OnItemClickListener {

    private static final String BUNDLE_CATEGORY_ID = "CategoryId";

    private long mSelectedCategoryId;
    /**
     * Flattened visible subcategories in display order, built in init.
     */
    private ArrayList<Menu> mSubCategories;
    private Menu mCategory;
    /**
     * Set once the list is found to overflow, which adds a trailing BlankCell.
     */
    private boolean mAddBlank;

    public long getCategoryId() {
        return getArguments().getLong(BUNDLE_CATEGORY_ID);
    }

    public static FragmentListCategoryPicker newInstance(long categoryId) {
        FragmentListCategoryPicker fragment = new FragmentListCategoryPicker();

        Bundle args = new Bundle();
        args.putLong(BUNDLE_CATEGORY_ID, categoryId);
        fragment.setArguments(args);
        // Retained, so the selection and the subcategory list survive configuration changes.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    protected void init(XdList list) {
        list.setBackgroundColor(Color.parseColor("#F2F2F2"));
        list.setOnItemClickListener(this);
        list.setDivider(getResources().getDrawable(R.drawable.menu_category_divider));
        // A 1 dp divider, converted with the system density and rounded.
        list.setDividerHeight(Math.round(1f * Resources.getSystem().getDisplayMetrics().density));
        list.setSelector(new ColorDrawable(Color.TRANSPARENT));
        list.setCacheColorHint(Color.TRANSPARENT);

        mCategory = ApplicationSport.getMaterialManager().getCategory(getCategoryId());
        // Must follow the category lookup because it reads mCategory; the first reloadData then
        // builds cells from the result.
        setupSubcategories();

        reloadData();

        // Adds a trailing blank cell once the list is longer than the visible area
        mList.post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after layout, when the visible positions are known, and
                // mAddBlank keeps the extra reload from happening more than once.
                if (!mAddBlank) {
                    if (mList.getLastVisiblePosition() < mList.getCount() - 1) {
                        mAddBlank = true;
                        reloadData();
                    }
                }
            }
        });
    }

    public void setSelectedCategoryId(long selectedCategoryId) {
        this.mSelectedCategoryId = selectedCategoryId;
    }

    private void setupSubcategories() {
        if (mCategory != null) {
            // The selection defaults to the category itself.
            mSelectedCategoryId = mCategory.getCategoryId();
            mSubCategories = new ArrayList<>();
            if (mCategory.getSubMenu() != null) {
                for (Menu item : mCategory.getSubMenu()) {
                    if (item.isVisible()) {
                        mSubCategories.add(item);

                        // If the item has a submenu, add its visible children too
                        if (item.getSubMenu() != null && item.getSubMenu().size() > 0) {
                            for (Menu child : item.getSubMenu()) {
                                if (child.isVisible()) {
                                    mSubCategories.add(child);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public ArrayList<IXdCell> getData() {
        ArrayList<IXdCell> cells = new ArrayList<>();

        // The parent category is always the first cell.
        cells.add(new NewsCategoryCell(mCategory, mSelectedCategoryId, true));

        for (Menu item : mSubCategories) {
            if (item != null) {
                if (item.getSubMenu() != null && item.getSubMenu().size() > 0) {
                    cells.add(new NewsCategorySpacerCell(item));

                } else {
                    cells.add(new NewsCategoryCell(item, mSelectedCategoryId));
                }
            }
        }

        // Adding blank cell if needed
        if (mAddBlank) {
            cells.add(new BlankCell());
        }

        return cells;
    }

    protected void updateData(boolean showProgress) {
        // no implementation
    }

    @Override
    public void onIncomingEvent(Enum event, Object data) {
        // no implementation
    }

    @Override
    public EnumSet getHandledEvents() {
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Object item = adapterView.getItemAtPosition(position);
        // Spacer and blank cells are not handled here; the tag of a NewsCategoryCell is its Menu.
        if (item instanceof NewsCategoryCell) {
            Menu selectedCategory = (Menu) ((NewsCategoryCell) item).getTag();
            // The selection is stored before the call to the host activity, which is cast to
            // ActivityNewsCategory.
            mSelectedCategoryId = selectedCategory.getCategoryId();

            ((ActivityNewsCategory) getActivity()).selectMenuSkippingSync(selectedCategory);
        }
    }
}
