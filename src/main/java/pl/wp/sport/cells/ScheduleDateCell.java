/*
 * Shows a schedule section header with a date built from epoch milliseconds. The date reads as the
 * day, then an uppercase Polish month name in the genitive, then the year, for example "5 MAJA"
 * followed by the year.
 */
package pl.wp.sport.cells;

import java.util.Calendar;

import pl.wp.android.tools.components.cells.ACell;
import pl.wp.android.tools.components.elements.CellElementText;
import pl.wp.sport.R;

public class ScheduleDateCell extends ACell {

	public ScheduleDateCell(long millisecondes) {
		super();

        String date = formatDate(millisecondes);
		addElements(new CellElementText(R.id.schedule_date_title, date + ""));
	}

	@Override
	public int getLayoutId() {
		return R.layout.cell_schedule_date;
	}

    /**
     * Calendar.getInstance() uses the device's default time zone and locale. The same instant can
     * therefore show a different day on devices set to other zones.
     */
    private static String formatDate(long millisecondes){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millisecondes);

        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int monthNumber = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        StringBuilder sb = new StringBuilder();
        sb.append(day).append(' ');

        // Calendar.MONTH is zero-based: 0 is the first month and 11 the last. Each name carries
        // its own trailing space before the year. Example: day 5 with monthNumber 4 builds "5 "
        // then "MAJA ", and the year follows.
        switch(monthNumber){
            case 0:
                sb.append("STYCZNIA ");
                break;
            case 1:
                sb.append("LUTEGO ");
                break;
            case 2:
                sb.append("MARCA ");
                break;
            case 3:
                sb.append("KWIETNIA ");
                break;
            case 4:
                sb.append("MAJA ");
                break;
            case 5:
                sb.append("CZERWCA ");
                break;
            case 6:
                sb.append("LIPCA ");
                break;
            case 7:
                sb.append("SIERPNIA ");
                break;
            case 8:
                sb.append("WRZEŚNIA ");
                break;
            case 9:
                sb.append("PAŹDZIERNIKA ");
                break;
            case 10:
                sb.append("LISTOPADA ");
                break;
            case 11:
                sb.append("GRUDNIA ");
                break;
        }

        sb.append(year);

        return sb.toString();
    }
}
