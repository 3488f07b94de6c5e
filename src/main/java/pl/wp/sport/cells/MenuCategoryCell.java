/*
 * Builds a menu row from a Menu: the menu becomes the cell tag, and its name, icon URL and a
 * background colour are added as elements bound to views in cell_menu_category. The one-argument
 * constructor always shows the icon over a transparent background. The two-argument constructor
 * can hide the icon and always uses a semi-transparent black background.
 */
package pl.wp.sport.cells;

import android.graphics.Color;
import android.view.View;

import pl.wp.android.tools.components.cells.ACell;
import pl.wp.android.tools.components.elements.CellElementImage;
import pl.wp.android.tools.components.elements.CellElementText;
import pl.wp.sport.R;
import pl.wp.sport.cells.elements.BackgroundElement;
import pl.wp.sport.data.model.Menu;

public class MenuCategoryCell extends ACell {
  public MenuCategoryCell(Menu menu) {
    setTag(menu);
    addElements(new CellElementText(R.id.cell_title, menu.getName()));
    addElements(new CellElementImage(R.id.cell_icon, menu.getImageUrl()).setVisibility(View.VISIBLE));
    addElements(new BackgroundElement(R.id.cell_layout, Color.TRANSPARENT));
  }

    /**
     * With hideIcon true the image element is still added with the URL but marked GONE, so the
     * icon view gets an explicit visibility in both branches.
     */
    public MenuCategoryCell(Menu menu, boolean hideIcon) {
        setTag(menu);
        addElements(new CellElementText(R.id.cell_title, menu.getName()));
        if(hideIcon){
            addElements(new CellElementImage(R.id.cell_icon, menu.getImageUrl()).setVisibility(View.GONE));
        }else{
            addElements(new CellElementImage(R.id.cell_icon, menu.getImageUrl()).setVisibility(View.VISIBLE));
        }
        // ARGB value with alpha 0x80 (about half opaque) over black, in place of the transparent
        // background of the other constructor.
        addElements(new BackgroundElement(R.id.cell_layout, 0x80000000));
    }

  @Override
  public int getLayoutId() {
    return R.layout.cell_menu_category;
  }
}
