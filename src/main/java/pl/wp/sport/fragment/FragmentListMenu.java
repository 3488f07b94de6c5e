/*
 * Shows the navigation drawer's category list and opens the chosen category. mDataHandler stores
 * the categories from the material manager and rebuilds the rows. getData lists each visible
 * category, and while mExpanded is set, category 466 is followed by its sub-menu rows. onItemClick
 * switches the main activity to its third navigation item for an active category, toggles the
 * expansion for 466, or otherwise starts the category news screen. collapse resets the expansion
 * and scrolls back to the top.
 */
package pl.wp.sport.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import pl.wp.android.tools.components.XdList;
import pl.wp.android.tools.components.cells.IXdCell;
import pl.wp.android.tools.components.fragments.AXdFragmentList;
import pl.wp.sport.ApplicationSport;
import pl.wp.sport.R;
import pl.wp.sport.cells.MenuCategoryCell;
import pl.wp.sport.activity.ActivityMain;
import pl.wp.sport.activity.ActivityNewsCategory;
import pl.wp.sport.util.CategoryMapper;
import pl.wp.sport.data.handler.IDataHandler;
import pl.wp.sport.data.model.Menu;

public class FragmentListMenu extends AXdFragmentList implements AdapterView.OnItemClickListener{

    /**
     * Top-level categories in response order; onItemClick treats any category not in this list as
     * a sub-menu entry.
     */
    private ArrayList<Menu> mCategories = new ArrayList<>();
    /**
     * Starts false, so 466 begins collapsed; tapping 466 toggles it and collapse resets it.
     */
    private boolean mExpanded;
    private ArrayList<Menu> mAllCategories = new ArrayList<>();

    /**
     * mAllCategories holds the top-level categories followed by the last category's sub-menu.
     * onItemClick takes the category from the tapped row, which skips hidden categories.
     */
    private final IDataHandler<List<Menu>> mDataHandler = new IDataHandler<List<Menu>>() {
        @Override
        public void onData(List<Menu> data, Source source) {
            mCategories.clear();
            mCategories.addAll(data);
            mAllCategories.clear();
            mAllCategories.addAll(mCategories);
            // Guards the last-element lookup against an empty response.
            if(!mCategories.isEmpty()) {
                List<Menu> subCats = mCategories.get(mCategories.size() - 1).getSubMenu();
                if(subCats != null) mAllCategories.addAll(subCats);
            }
            reloadData();
        }

        @Override
        public void onError(Exception e, Source source) {

        }
    };

    @Override
    protected void init(XdList list) {
        mHandler = new Handler();
        list.setOnItemClickListener(this);
        list.setDivider(getResources().getDrawable(R.drawable.menu_divider));
        list.setSelector(new ColorDrawable(Color.TRANSPARENT));
        list.setCacheColorHint(Color.TRANSPARENT);
        // Categories are requested once, when the list is initialised; nothing in this class
        // requests them again.
        updateData();
    }

    protected void updateData() {
        ApplicationSport.getMaterialManager().getCategoriesList(mDataHandler);
    }

    @Override
    public ArrayList<IXdCell> getData() {
        ArrayList<IXdCell> list = new ArrayList<>();

        for (Menu category : mCategories) {
            if (category.isVisible()) {
                // category 466 expands in place into its sub menu
                if (mExpanded && category.getCategoryId() == 466L) {
                    list.add(new MenuCategoryCell(category, false));

                    for (Menu subCategory : category.getSubMenu()) {
                        list.add(new MenuCategoryCell(subCategory, true));
                    }
                } else {
                    list.add(new MenuCategoryCell(category));
                }
            }
        }

        return list;
    }

    public void collapse() {
        // Reloads only when expanded, but always scrolls back to the top.
        if (mExpanded) {
            mExpanded = false;
            reloadData();
        }

        // Posted to the list's message queue so the selection runs after the current work,
        // including the reload.
        mList.post(new Runnable() {
            @Override
            public void run() {
                mList.setSelection(0);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ActivityMain mainActivity = (ActivityMain) getActivity();
        // Rows of categories that are not top-level are sub-menu entries. These are passed as the
        // whole Menu object, while top-level entries pass only their id.
        Menu category = (Menu) ((IXdCell) adapterView.getItemAtPosition(position)).getTag();
        // contains relies on Menu.equals against the top-level entries.
        boolean isSubCategory = !mCategories.contains(category);

        // An active category takes precedence over both the 466 toggle and opening a news screen.
        if(category.isActive()) {
            mainActivity.getSupportActionBar().setSelectedNavigationItem(2);
            mainActivity.closeDrawerIfOpen();
        }
        else if (category.getCategoryId() == 466L) {
            mExpanded = !mExpanded;
            reloadData();
            mList.post(new Runnable() {
                @Override
                public void run() {
                    // Scrolls by one and a half category row heights over 300 ms; the multiply
                    // comes before the divide, so a 64 px row gives 96 px.
                    mList.smoothScrollBy(3 * getResources().getDimensionPixelSize(R.dimen.DIM_CELL_MENU_CATEGORY_HEIGHT) / 2, 300);
                }
            });
        }
        else {
            Intent intent = new Intent(getActivity(), ActivityNewsCategory.class);
            if(isSubCategory)
                intent.putExtra("BUNDLE_CATEGORY_WHOLE", category);
            else
                intent.putExtra("BUNDLE_CATEGORY_TYPE", category.getCategoryId());

            // The advert id is looked up by category name for both kinds of entry.
            intent.putExtra("BUNDLE_REKID", CategoryMapper.getRekIdForStream(category.getName()));

            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.anim_translation_in, R.anim.anim_translation_out);
            mainActivity.closeDrawerIfOpen();
        }

    }

    @Override
    public EnumSet getHandledEvents() {
        return null;
    }
    @Override
    public void onIncomingEvent(Enum anEvent, Object o) {

    }
}
