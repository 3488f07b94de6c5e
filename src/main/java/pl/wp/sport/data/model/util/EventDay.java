/*
 * Turns a flat list of ResultUniversal events into days, each split into discipline categories.
 * createEventDays buckets the events by day offset from today, builds one EventDay per bucket and
 * sorts the days. Each EventDay constructor groups its events into EventCategory objects, sorts
 * the categories, then sorts each category's events with sEventComparator. Day numbers are
 * relative to the current time, so the same events get different numbers when run on another day.
 */
package pl.wp.sport.data.model.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import pl.wp.sport.data.model.ResultUniversal;

public class EventDay implements Comparable<EventDay> {

    /**
     * 1000*60*60*24 = 86,400,000 milliseconds in a day. The L suffix makes the final
     * multiplication long.
     */
    private static long DAY_MS = 1000 * 60 * 60 * 24L;

    /**
     * Orders events by status first, using EStatus declaration order through ordinal, then by
     * timestamp. The id breaks any remaining tie.
     */
    private static final Comparator<ResultUniversal> sEventComparator = new Comparator<ResultUniversal>() {

        @Override
        public int compare(ResultUniversal lhs, ResultUniversal rhs) {
            int statusComparison = Double.compare(lhs.getStatusType().ordinal(), rhs.getStatusType().ordinal());
            if (statusComparison == 0) {
                statusComparison = Double.compare(lhs.getTimestamp(), rhs.getTimestamp());
            }
            if (statusComparison == 0) {
                statusComparison = Double.compare(lhs.getId(), rhs.getId());
            }
            return statusComparison;
        }
    };

    private int mDay;

    private List<EventCategory> mCategories = new ArrayList<>();

    /**
     * Zwraca sortowaną listę dni.
     */
    public static List<EventDay> createEventDays(List<ResultUniversal> universalEventList) {
        Map<Integer, List<ResultUniversal>> dayToEventMap = splitEventsToDays(universalEventList);
        List<EventDay> eventDays = new ArrayList<>();
        for (Map.Entry<Integer, List<ResultUniversal>> entry : dayToEventMap.entrySet()) {
            eventDays.add(new EventDay(entry.getKey(), entry.getValue()));
        }
        // Days sort in ascending mDay order. mDay counts days before today, so future days come
        // first, then today as 0, then past days.
        Collections.sort(eventDays);
        return eventDays;
    }

    /**
     * Podzial wg timestamp
     */
    private static Map<Integer, List<ResultUniversal>> splitEventsToDays(List<ResultUniversal> universalEventList) {
        Map<Integer, List<ResultUniversal>> dayToEventMap = new HashMap<>();

        // Day numbers use Warsaw local time: the zone offset is added before dividing by DAY_MS.
        long tsCurrent = System.currentTimeMillis();
        long tsCorrected = tsCurrent + TimeZone.getTimeZone("Europe/Warsaw").getOffset(tsCurrent);
        long todayDay = tsCorrected / DAY_MS;

        for (ResultUniversal event : universalEventList) {
            long tsEvent = event.getTimestampMillis();
            // Division binds before subtraction, so the day number is todayDay minus the event's
            // local day: today gives 0, yesterday 1, tomorrow -1. For example, with todayDay
            // 20000, an event whose Warsaw-local time falls on day 19998 is grouped under 2.
            int dayOfEvent = (int) (todayDay - (tsEvent + TimeZone.getTimeZone("Europe/Warsaw").getOffset(tsEvent)) / DAY_MS);
            // Creates each day's list the first time its day number appears, so every key in the
            // map points to a non-empty list.
            List<ResultUniversal> eventsForDay = dayToEventMap.get(dayOfEvent);
            if (eventsForDay == null) {
                eventsForDay = new ArrayList<>();
                dayToEventMap.put(dayOfEvent, eventsForDay);
            }
            eventsForDay.add(event);
        }

        return dayToEventMap;
    }

    private EventDay(int day, List<ResultUniversal> eventList) {
        mDay = day;

        // podział wydarzeń na kategorie
        Map<String, EventCategory> categoryMap = new HashMap<>();
        for (ResultUniversal event : eventList) {
            // Categories are keyed by simply joining the discipline and subdiscipline strings. A
            // null part is joined as the text "null" here, while EventCategory stores it as an
            // empty string.
            String key = event.getDiscipline() + event.getSubdiscipline();
            EventCategory category = categoryMap.get(key);
            if (category == null) {
                category = new EventCategory(event.getDiscipline(),
                        event.getSubdiscipline());
                categoryMap.put(key, category);
            }
            category.getEvents().add(event);
        }

        mCategories.addAll(categoryMap.values());

        // sortowanie
        Collections.sort(mCategories);
        // sortowanie wewnatrz kategorii
        for (EventCategory category : mCategories) {
            Collections.sort(category.getEvents(), sEventComparator);
        }
    }

    public int getDay() {
        return mDay;
    }

    public List<EventCategory> getCategories() {
        return mCategories;
    }

    @Override
    public int compareTo(EventDay another) {
        // Double.compare on these int values is exact and gives ascending day numbers.
        return Double.compare(mDay, another.mDay);
    }

}
