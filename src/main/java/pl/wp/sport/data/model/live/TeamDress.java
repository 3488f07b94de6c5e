/*
 * Holds two string attributes of a team's kit, the number colour and shirt icon, read-only.
 */
package pl.wp.sport.data.model.live;

import java.io.Serializable;

public class TeamDress implements Serializable {
    private String number_color;
    private String shirt_ico;

    public String getNumberColor() {
        return number_color;
    }

    public String getShirtIco() {
        return shirt_ico;
    }

}
