/*
 * Builds a news-category row whose tag is the Menu. It shows a title and a tick image that is
 * visible only when the menu's category id equals activeCategoryId.
 */
package pl.wp.sport.cells;

import android.view.View;

import pl.wp.android.tools.components.cells.ACell;
import pl.wp.android.tools.components.elements.CellElementImage;
import pl.wp.android.tools.components.elements.CellElementText;
import pl.wp.sport.R;
import pl.wp.sport.data.model.Menu;

public class NewsCategoryCell extends ACell {
  public NewsCategoryCell(Menu menu, long activeCategoryId) {
    setTag(menu);
    addElements(new CellElementText(R.id.cell_title, menu.getName()));

    addElements(new CellElementImage(R.id.cell_image, R.drawable.ic_tick).setVisibility(menu.getCategoryId() == activeCategoryId ? View.VISIBLE : View.GONE));
  }

    /**
     * With changeTitleToAll the fixed Polish label replaces the menu name. The tag and the tick
     * logic are the same as in the two-argument constructor.
     */
    public NewsCategoryCell(Menu menu, long activeCategoryId, boolean changeTitleToAll){
        setTag(menu);

        String categoryName;

        if(changeTitleToAll){
            categoryName = "Wszystkie wiadomo\u015bci";
        }else{
            categoryName = menu.getName();
        }

        addElements(new CellElementText(R.id.cell_title, categoryName));

        // Example: a categoryId of 5 with an activeCategoryId of 5 shows the tick, while 6 against
        // 5 sets it GONE.
        addElements(new CellElementImage(R.id.cell_image, R.drawable.ic_tick).setVisibility(menu.getCategoryId() == activeCategoryId ? View.VISIBLE : View.GONE));

    }

  @Override
  public int getLayoutId() {
    return R.layout.cell_news_category;
  }
}
