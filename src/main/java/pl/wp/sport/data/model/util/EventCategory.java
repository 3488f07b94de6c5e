/*
 * Groups events that share a discipline and subdiscipline. EventDay fills the events list and
 * sorts these categories by their natural order.
 */
package pl.wp.sport.data.model.util;

import java.util.ArrayList;
import java.util.List;

import pl.wp.sport.data.model.ResultUniversal;

public class EventCategory implements Comparable<EventCategory>{

    private final String mDiscipline;

    private final String mSubdiscipline;

    private final List<ResultUniversal> mEvents = new ArrayList<>();

    public EventCategory(String discipline, String subdiscipline) {
        // Null names become empty strings, so compareTo can call String.compareTo on both fields
        // without a null check.
        mDiscipline = discipline != null ? discipline : "";
        mSubdiscipline = subdiscipline != null ? subdiscipline : "";
    }

    public String getSubdiscipline() {
        return mSubdiscipline;
    }

    public String getDiscipline() {
        return mDiscipline;
    }

    public List<ResultUniversal> getEvents() {
        return mEvents;
    }

    @Override
    public int compareTo(EventCategory another) {
        // Orders by discipline, then by subdiscipline. Both use plain String.compareTo, which is
        // case-sensitive and follows char values.
        int res = mDiscipline.compareTo(another.mDiscipline);
        if (res == 0) {
            res = mSubdiscipline.compareTo(another.mSubdiscipline);
        }
        return res;
    }

}
