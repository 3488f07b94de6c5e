package pl.wp.sport.cells;

import android.view.View;

import pl.wp.android.tools.components.cells.ACell;
import pl.wp.android.tools.components.elements.CellElementImage;
import pl.wp.android.tools.components.elements.CellElementText;
import pl.wp.sport.R;
import pl.wp.sport.data.model.ProgramTV;
import pl.wp.sport.util.TimeFormatter;

public class TvTodayCell extends ACell {

    public TvTodayCell(ProgramTV programTV) {
        this.setTag(programTV);
        this.addElements(new CellElementText(R.id.tv_time, TimeFormatter.formatTime(programTV.getStartTimestamp())));
        this.addElements(new CellElementImage(R.id.tv_logo, programTV.getChannelLogo()));

        // The clock is read once here, so the "TRWA" marker does not change until the cell is
        // rebuilt.
        long currTimestamp = System.currentTimeMillis();
        // Programme times are in seconds; they are turned into milliseconds with long arithmetic
        // and checked inclusively at both ends.
        boolean on = (currTimestamp >= 1000L * programTV.getStartTimestamp() && currTimestamp <= 1000L * programTV.getEndTimestamp());
        this.addElements(new CellElementText(R.id.tv_now, "TRWA").setVisibility(on?View.VISIBLE:View.GONE));

        String disc = programTV.getChannelName() + " - " + programTV.getDisciplineName();
        this.addElements(new CellElementText(R.id.tv_disc, disc));
        this.addElements(new CellElementText(R.id.tv_title, programTV.getTitle()));
    }

    @Override
    public int getLayoutId() {
        return R.layout.cell_tv_today;
    }
}
