/*
 * Holds two integer scores, one for each of two teams, read only through getters.
 */
package pl.wp.sport.data.model.live;

import java.io.Serializable;

public class Score implements Serializable {
    private int t1_score;
    private int t2_score;

    public int getT1Score() {
        return t1_score;
    }

    public int getT2Score() {
        return t2_score;
    }

}
