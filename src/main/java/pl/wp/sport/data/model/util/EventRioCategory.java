/*
 * Groups EventRio events by discipline id for display. createRioCategories buckets the events by
 * disciplineId, turns id 0 into one special category and every other id into a category named
 * after its RioDiscipline, and sorts the events inside each category. It then sorts the categories
 * so the special one comes first and the rest follow in Polish name order. getEventsFiltered
 * narrows a category's events by the Poland and final flags.
 */
package pl.wp.sport.data.model.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.wp.sport.util.TextUtils2;
import pl.wp.sport.data.model.rio2016.EventRio;
import pl.wp.sport.data.model.rio2016.RioDiscipline;

public class EventRioCategory implements Comparable<EventRioCategory> {

    /**
     * Podzial wg disciplineId
     */
    public static List<EventRioCategory> createRioCategories(
            List<EventRio> eventList,
            List<RioDiscipline> disciplineList) {
        List<EventRioCategory> rioCategories = new ArrayList<>();
        Map<Long, List<EventRio>> categoriesEventsMap = splitEventsIntoCategories(eventList);

        for (Map.Entry<Long, List<EventRio>> entry : categoriesEventsMap.entrySet()) {
            // igrzyska olimpijskie robimy na podstawie disciplineID == 0
            if (entry.getKey() == 0) {
                rioCategories.add(new EventRioCategory(entry.getValue()));
            } else {
                RioDiscipline discipline = getRioDiscipline(entry.getKey(), disciplineList);
                // A discipline id with no match in disciplineList yields null here. The
                // constructor turns that into id 0, an empty name and an empty icon, but the
                // category still counts as non-special.
                rioCategories.add(new EventRioCategory(discipline, entry.getValue()));
            }
        }

        for (EventRioCategory category : rioCategories) {
            // Uses the natural ordering that EventRio has through ResultUniversal.
            Collections.sort(category.getEvents());
        }

        Collections.sort(rioCategories);

        return rioCategories;
    }

    private static Map<Long, List<EventRio>> splitEventsIntoCategories(List<EventRio> eventList) {
        Map<Long, List<EventRio>> categoriesEventsMap = new HashMap<>();
        for (EventRio event : eventList) {
            // The HashMap keeps no insertion order. Both the events and the categories are sorted
            // afterwards, so the output order does not depend on it.
            if (!categoriesEventsMap.containsKey(event.getDisciplineId())) {
                categoriesEventsMap.put(event.getDisciplineId(), new ArrayList<EventRio>());
            }
            categoriesEventsMap.get(event.getDisciplineId()).add(event);
        }
        return categoriesEventsMap;
    }

    private static RioDiscipline getRioDiscipline(long id, List<RioDiscipline> disciplines) {
        // Searches the list in order and returns the first discipline with the given id. Returns
        // null when nothing matches or the list is empty.
        RioDiscipline matchedDiscipline = null;
        for (RioDiscipline discipline : disciplines) {
            if (discipline.getId() == id) {
                matchedDiscipline = discipline;
                break;
            }
        }
        return matchedDiscipline;
    }

    private long mId;

    private String mName;

    private String mIcon;

    private boolean mIsSpecial;

    private List<EventRio> mEvents;

    private EventRioCategory(RioDiscipline rioDiscipline, List<EventRio> eventList) {
        mId = rioDiscipline != null ? rioDiscipline.getId() : 0;
        mName = rioDiscipline != null ? rioDiscipline.getName() : "";
        mIcon = rioDiscipline != null ? rioDiscipline.getIconBlueUrl() : "";

        mEvents = eventList;
    }

    /**
     * The special category leaves mIcon null, unlike an unmatched discipline, whose icon is an
     * empty string.
     */
    private EventRioCategory(List<EventRio> eventList) {
        mIsSpecial = true;
        mId = 0;
        mName = "Igrzyska olimpijskie";

        mEvents = eventList;
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getIcon() {
        return mIcon;
    }

    public boolean isSpecial() {
        return mIsSpecial;
    }

    /**
     * With neither flag set, the category's own list is returned, not a copy, so changing the
     * result changes the category. Otherwise a new list keeps only the events that pass every
     * enabled flag. For example, polishFilter true with finalFilter false keeps every event where
     * isPoland is true, whatever isFinal is, while both true keep only events that are both Polish
     * and final.
     */
    public List<EventRio> getEventsFiltered(boolean polishFilter, boolean finalFilter) {
        List<EventRio> filteredEventList;
        if (!polishFilter && !finalFilter) {
            filteredEventList = mEvents;
        } else {
            filteredEventList = new ArrayList<>();
            for (EventRio event : mEvents) {
                if (polishFilter) {
                    if (finalFilter) {
                        if (event.isPoland() && event.isFinal()) {
                            filteredEventList.add(event);
                        }
                    } else {
                        if (event.isPoland()) {
                            filteredEventList.add(event);
                        }
                    }
                } else {
                    if (event.isFinal()) {
                        filteredEventList.add(event);
                    }
                }
            }
        }
        return filteredEventList;
    }

    public List<EventRio> getEvents() {
        return mEvents;
    }

    @Override
    public int compareTo(EventRioCategory another) {
        int comparison;
        // Special categories sort before all others. Two categories of the same kind compare by
        // name with TextUtils2.comparePolish, so unmatched disciplines are placed by their empty
        // name.
        if (mIsSpecial != another.mIsSpecial) {
            comparison = mIsSpecial ? -1 : 1;
        } else {
            comparison = TextUtils2.comparePolish(mName, another.mName);
        }
        return comparison;
    }
}
