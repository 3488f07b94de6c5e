/*
 * Plain Gson-filled record holding uid, name and nr as strings, with read-only getters.
 */
package pl.wp.sport.data.model.live;

import java.io.Serializable;

public class Player implements Serializable {

    private String uid;

    private String name;

    private String nr;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getNr() {
        return nr;
    }
}
