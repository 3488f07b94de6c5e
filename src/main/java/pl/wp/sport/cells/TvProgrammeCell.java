package pl.wp.sport.cells;

import android.view.View;

import pl.wp.android.tools.components.cells.ACell;
import pl.wp.android.tools.components.elements.CellElementImage;
import pl.wp.android.tools.components.elements.CellElementText;
import pl.wp.sport.R;
import pl.wp.sport.data.model.ProgramTV;
import pl.wp.sport.util.TimeFormatter;

public class TvProgrammeCell extends ACell {

    public TvProgrammeCell(ProgramTV programTV, long currTimestamp) {
        this.addElements(new CellElementText(R.id.tv_time, TimeFormatter.formatTime(programTV.getStartTimestamp())));
        this.addElements(new CellElementImage(R.id.tv_logo, programTV.getChannelLogo()));

        // Start and end are in seconds and currTimestamp in milliseconds, with both ends
        // inclusive; for example, start 1000 becomes 1000000 ms. Using 1000L makes the product
        // long arithmetic.
        boolean on = (currTimestamp >= 1000L * programTV.getStartTimestamp() && currTimestamp <= 1000L * programTV.getEndTimestamp());
        this.addElements(new CellElementText(R.id.tv_now, "TRWA").setVisibility(on?View.VISIBLE:View.GONE));

        // The subtitle is "channel - discipline"; a null part is written as "null" by string
        // concatenation.
        String disc = programTV.getChannelName() + " - " + programTV.getDisciplineName();
        this.addElements(new CellElementText(R.id.tv_disc, disc));
        this.addElements(new CellElementText(R.id.tv_title, programTV.getTitle()));
    }

    @Override
    public int getLayoutId() {
        return R.layout.cell_tv_programme;
    }
}
