/*
 * Builds a news list row from a Material. The constructor first picks the label text and colour
 * for cell_text from the material type and main category. bindMaterial then stores the material as
 * the tag and adds the title, the photo and an optional date subtitle. It also adds icons and a
 * live label that depend on the material type. Each branch of the type switch sets visibility only
 * for the icon views it names.
 */
package pl.wp.sport.cells;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import pl.wp.android.tools.components.cells.ACell;
import pl.wp.android.tools.components.elements.CellElementImage;
import pl.wp.android.tools.components.elements.CellElementText;
import pl.wp.sport.R;
import pl.wp.sport.cells.elements.ColoredTextElement;
import pl.wp.sport.cells.elements.RemoteImageElement;
import pl.wp.sport.data.model.Material;

public class NewsCell extends ACell {
  public NewsCell(final Material material, boolean showHours) {
    super();

    CharSequence text;
    // Default label colour. The LIVE branch and every category case except SportowyBar overwrite
    // it, so only SportowyBar keeps black.
    int color = Color.BLACK;

    final CharSequence category = material.getMainCategoryNameEuro();
    // LIVE materials use their first tag as the label when the tag list is non-null and non-empty,
    // and the category name otherwise. The label colour is always the fixed value 0xFF43A52A.
    if(material.getType() == Material.Type.LIVE) {
      if(material.getTags() != null && !material.getTags().isEmpty()) {
        text = material.getTags().get(0);
      } else {
        text = category;
      }
      color = 0xFF43A52A;
    } else {
      text = category;
      // Non-live materials are matched on the exact category string, and the match is
      // case-sensitive. For example, "Euro 2016" falls to the default case and uses the material's
      // own category colour.
      switch (category.toString()){
        case "SportowyBar":
          // The spaces pad the name so the background span reaches one character past each side.
          // Both spans cover the whole padded string: 13 characters for the 11-character name.
          final SpannableString spannable = new SpannableString(' ' + category.toString() + ' ');
          spannable.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          spannable.setSpan(new BackgroundColorSpan(0xFFFFD84C), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          text = spannable;
          break;
        case "EURO 2016":
          color  = 0xFF065AA1;
          break;
        case "Reprezentacja Polski":
          color = 0xFFC30606;
          break;
        default:
          color = material.getCategoryColor();
          break;
      }

    }
    // For SportowyBar the element receives the spanned string, and color stays black.
    addElements(new ColoredTextElement(R.id.cell_text, text, color));

    bindMaterial(material, showHours);
  }

  /**
   * Adds the elements every type shares. showHours decides whether the date subtitle is shown, or
   * set GONE with empty text.
   */
  private void bindMaterial(final Material material, boolean showHours) {
    setTag(material);
    addElements(new CellElementText(R.id.cell_title, material.getTitle()));
      addElements(new RemoteImageElement(R.id.cell_image, material.getPhoto()).setPlaceholder(R.drawable.placeholder));
    if(showHours) {
      addElements(new CellElementText(R.id.cell_subtitle, material.getMaterialDate()).setVisibility(View.VISIBLE));
    } else {
      addElements(new CellElementText(R.id.cell_subtitle, "").setVisibility(View.GONE));
    }
      // Each type case binds cell_text_live. VIDEO, LIVE and the default case also bind
      // cell_news_tvp_logo, while GALLERY, PHOTOARTICLE and ARTICLE add no element for that view.
      switch (material.getType()) {
          case VIDEO:
              addElements(new CellElementImage(R.id.cell_news_icon_type, R.drawable.ic_video).setVisibility(View.VISIBLE).setContentDescription("video"));
              if (material.isFromTvp()) {
                  addElements(new CellElementImage(R.id.cell_news_tvp_logo, R.drawable.tvp_logo).setVisibility(View.VISIBLE).setContentDescription("tvp sport video"));
              } else {
                  addElements(new CellElementImage(R.id.cell_news_tvp_logo, R.drawable.tvp_logo).setVisibility(View.GONE).setContentDescription("tvp sport video"));
              }

              addElements(new CellElementText(R.id.cell_text_live, "", false));
              break;
          case LIVE:
              addElements(new CellElementImage(R.id.cell_news_tvp_logo, R.drawable.tvp_logo).setVisibility(View.GONE).setContentDescription("tvp sport video"));
              addElements(new CellElementImage(R.id.cell_news_icon_type, R.drawable.ic_video).setVisibility(View.GONE).setContentDescription("none"));
              // LIVE hides both icons and shows the live label. The true flag is passed only here,
              // with the one non-empty label; every other branch passes an empty string with
              // false.
              addElements(new CellElementText(R.id.cell_text_live, "NA ŻYWO", true));
              break;
          case GALLERY:
          case PHOTOARTICLE:
              addElements(new CellElementImage(R.id.cell_news_icon_type, R.drawable.ic_photo).setVisibility(View.VISIBLE).setContentDescription("gallery"));
              addElements(new CellElementText(R.id.cell_text_live, "", false));
              break;
          case ARTICLE:
              // An ARTICLE shows the video icon when isVideo() returns true, independently of the
              // VIDEO type.
              if (material.isVideo()) {
                  addElements(new CellElementImage(R.id.cell_news_icon_type, R.drawable.ic_video).setVisibility(View.VISIBLE).setContentDescription("video"));
              } else {
                  addElements(new CellElementImage(R.id.cell_news_icon_type, R.drawable.ic_video).setVisibility(View.GONE).setContentDescription("none"));
              }
            addElements(new CellElementText(R.id.cell_text_live, "", false));
              break;
          default:
              addElements(new CellElementImage(R.id.cell_news_tvp_logo, R.drawable.tvp_logo).setVisibility(View.GONE).setContentDescription("tvp sport video"));
              addElements(new CellElementImage(R.id.cell_news_icon_type, R.drawable.ic_video).setVisibility(View.GONE).setContentDescription("none"));
              addElements(new CellElementText(R.id.cell_text_live, "", false));
              break;
      }


  }

  @Override
  public int getLayoutId() {
    return R.layout.cell_news;
  }
}
