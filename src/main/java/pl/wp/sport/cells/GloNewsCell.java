package pl.wp.sport.cells;

import pl.wp.android.tools.components.cells.ACell;
import pl.wp.android.tools.components.elements.CellElementGroup;
import pl.wp.android.tools.components.elements.CellElementText;
import pl.wp.sport.R;
import pl.wp.sport.cells.elements.ColoredTextElement;
import pl.wp.sport.cells.elements.ImageUrlElement;
import pl.wp.sport.data.model.Material;

public class GloNewsCell extends ACell {

    public GloNewsCell(Material material) {
        // The material is kept as the tag so click handling can get it back from the cell.
        setTag(material);

        this.addElements(new CellElementText(R.id.cell_title, material.getTitle()));

        if (material.getType() == Material.Type.LIVE) {
            String mainCategory = "Relacja live";
            // The fixed label is used when the tag list is missing or empty; otherwise the first
            // tag wins.
            if (material.getTags() != null && !material.getTags().isEmpty()) {
                mainCategory = material.getTags().get(0);
            }
            this.addElements(new ColoredTextElement(R.id.cell_text, mainCategory, 0xFF43A52A));
            this.addElements(new CellElementText(R.id.cell_text_live, "NA \u017bYWO", true));
        }
        else {
            this.addElements(new ColoredTextElement(R.id.cell_text, material.getMainCategoryName(), material.getCategoryColor()));
            // The same view id gets an empty text with the flag false, so a reused row does not
            // keep the live marker from a LIVE item.
            this.addElements(new CellElementText(R.id.cell_text_live, "", false));
        }

        this.addElements(new ImageUrlElement(R.id.cell_image, material.getPhoto()).setPlaceholder(R.drawable.placeholder));
    }

    public GloNewsCell(Material material, int backgroundId) {
        this(material);
        // This runs after this(material), so the background group is added after all other
        // elements.
        this.addElements(new CellElementGroup(R.id.cell_glo_news_main).setBackgroundId(backgroundId));
    }

    @Override
    public int getLayoutId() {
        return R.layout.cell_glo_news;
    }
}
