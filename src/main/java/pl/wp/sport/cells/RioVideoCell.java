/*
 * Builds a video tile from a list of materials. The first and second materials, when present, fill
 * the first and second sets of row views. The see-more button always gets its own listener.
 * Clicking a row calls the supplied OnMaterialClickListener with the Activity held by the cell and
 * that row's material. Items after the second are ignored, and an empty list binds only the
 * see-more button.
 */
package pl.wp.sport.cells;

import android.app.Activity;
import android.view.View;

import java.util.List;

import pl.wp.android.tools.components.cells.ACell;
import pl.wp.android.tools.components.elements.CellElementClickable;
import pl.wp.android.tools.components.elements.CellElementImage;
import pl.wp.android.tools.components.elements.CellElementText;
import pl.wp.sport.R;
import pl.wp.sport.activity.ActivityArticle;
import pl.wp.sport.data.model.Material;

public class RioVideoCell extends ACell {
  public interface OnMaterialClickListener {
    void open(Activity activity, Material material);
  }

    /**
     * Read by the row click listeners built in addMaterialRow. It is assigned before any row is
     * added.
     */
    protected Activity activity;

  public RioVideoCell(Activity activity, List<Material> materials, OnMaterialClickListener clickListener, final View.OnClickListener seeMoreListener) {
    super();
      this.activity = activity;
    final int materialsCount = materials.size();
    // Example: a list of 3 binds rows for items 0 and 1 only, and a list of 1 binds just the first
    // row.
    if (materialsCount > 0) {
        addMaterialRow(materials.get(0), clickListener, R.id.cell_row_first, R.id.cell_title, R.id.category, R.id.timestamp, R.id.cell_image, R.id.cell_video_logo);
    }
    if (1 < materialsCount) {
        addMaterialRow(materials.get(1), clickListener, R.id.cell_row_second, R.id.cell_title2, R.id.category2, R.id.timestamp2, R.id.cell_image2, R.id.cell_video_logo2);
    }

    addElements(new CellElementClickable(R.id.see_more_btn, seeMoreListener));
  }

  /**
   * Binds one material to a row through the given view ids, so the same code serves both rows. The
   * TVP logo is added as a clickable with a null listener, which here only sets its visibility.
   */
  protected void addMaterialRow(final Material material, final OnMaterialClickListener clickListener, int rowId, int titleId, int categoryId,
                                int timestampId, int imageId, int videoLogoID) {

    if (material.isFromTvp()) {
          addElements(new CellElementClickable(videoLogoID, null).setVisibility(View.VISIBLE));
      } else {
          addElements(new CellElementClickable(videoLogoID, null).setVisibility(View.GONE));
      }

    addElements(new CellElementClickable(rowId, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        clickListener.open(activity, material);
      }
    }).setVisibility(View.VISIBLE));

    addElements(new CellElementText(titleId, material.getTitle()));
    addElements(new CellElementText(categoryId, material.getMainCategoryName()));
    addElements(new CellElementText(timestampId, material.getMaterialDate()));
    addElements(new CellElementImage(imageId, material.getPhoto()).setImagePlaceholder(R.drawable.placeholder));
  }

  /**
   * Calls isEmpty directly, so the list must be non-null.
   */
  public static boolean hasMaterials(List<Material> materials) {
    return !materials.isEmpty();
  }

  @Override
  public int getLayoutId() {
    return R.layout.cell_rio_video;
  }

  /**
   * Returns a listener that opens the material as a single article through ActivityArticle. It
   * passes the material's id and type together with fixed extra arguments.
   */
  public static OnMaterialClickListener createOpenArticleListener() {
    return new OnMaterialClickListener() {
      @Override
      public void open(Activity activity, Material material) {
        // open article
        ActivityArticle.startSingleArticle(
                activity,
                material.getId(),
                material.getType(),
                17960L,
                "",
                235021
        );
      }
    };
  }
}
