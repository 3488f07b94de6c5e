/*
 * Persists the live relations the user has registered for, as a string set of "id|name|start|end"
 * entries in a private SharedPreferences file. Each public method opens that file and calls
 * checkVersion first, which wipes the file when its stored version is below VERSION. Changes read
 * the whole set, modify it in memory and write the whole set back. Entries that fail to parse are
 * logged and skipped on read, so they are lost at the next save.
 */
package pl.wp.sport.data.websocket;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class LiveRelationSharedPreferences {

    /**
     * Has no equals or hashCode of its own, so sets of it compare by identity; equal entries
     * collapse only in the string set written by saveRegisteredLives.
     */
    public static class RelationInfo {
        public long liveId;
        public String liveName;
        public long startTimestamp;
        public long endTimestamp;

        public RelationInfo() {

        }

        public RelationInfo(long pLiveId, String pLiveName, long pStartTimestamp) {
            // Without an end time the relation is taken to last 5 hours: 5 * 60 * 60 * 1000 =
            // 18,000,000 ms after the start.
            this(pLiveId, pLiveName, pStartTimestamp, pStartTimestamp + (5 * 60 * 60 * 1000));
        }

        public RelationInfo(long pLiveId, String pLiveName, long pStartTimestamp, long pEndTimestamp) {
            liveId = pLiveId;
            liveName = pLiveName;
            endTimestamp = pEndTimestamp;
            startTimestamp = pStartTimestamp;
        }

        /**
         * Parses the toString format. The name may contain "|". Fewer than four fields or a
         * non-numeric field makes this throw.
         */
        public RelationInfo(String pSerializedInfo) throws Exception {
            // The id ends at the first bar and the two timestamps follow the last two. For
            // "7|A|B|100|200": first = 1, beforeLast = 5, last = 9, giving id 7, name "A|B", start
            // 100, end 200.
            int first = pSerializedInfo.indexOf('|');
            int last = pSerializedInfo.lastIndexOf('|');
            int beforeLast = pSerializedInfo.lastIndexOf('|', last - 1);

            liveId = Long.parseLong(pSerializedInfo.substring(0, first));
            liveName = pSerializedInfo.substring(first + 1, beforeLast);
            startTimestamp = Long.parseLong(pSerializedInfo.substring(beforeLast + 1, last));
            endTimestamp = Long.parseLong(pSerializedInfo.substring(last + 1));
        }

        @Override
        public String toString() {
            // Must stay in step with the parsing constructor above, which splits at the first bar
            // and at the last two bars.
            return liveId + "|" + liveName + "|" + startTimestamp + "|" + endTimestamp;
        }
    }

    /**
     * Raising this makes checkVersion clear all stored relations on the next access.
     */
    private static final int VERSION = 1;

    private static final String PREFERENCES_FILE_KEY = "pl.wp.sport.data.pushstream.liverelation";

    private static final String PREF_REGISTERED_RELATIONS = "PREF_REGISTERED_RELATIONS";
    private static final String PREF_VERSION = "PREF_VERSION";

    /**
     * Call after live relation registration
     */
    public static void onLiveRelationRegistered(Context pContext, long pLiveId, String pLiveName, long pStartTimestamp) {
        SharedPreferences sharedPreferences = pContext.getSharedPreferences(PREFERENCES_FILE_KEY, Context.MODE_PRIVATE);
        checkVersion(sharedPreferences);

        // An id already present leaves the stored entry unchanged, including its name and
        // timestamps.
        if(isLiveRegistered(pContext, pLiveId)) {
            return;
        }

        Set<RelationInfo> relationInfos = getRegisteredLives(sharedPreferences);

        relationInfos.add(new RelationInfo(pLiveId, pLiveName, pStartTimestamp));

        saveRegisteredLives(sharedPreferences, relationInfos);
    }

    /**
     * Call after live relation unregistration
     */
    public static void onLiveRelationUnregistered(Context pContext, long pLiveId) {
        SharedPreferences sharedPreferences = pContext.getSharedPreferences(PREFERENCES_FILE_KEY, Context.MODE_PRIVATE);
        checkVersion(sharedPreferences);

        // Every entry with the given id is removed through the iterator, which avoids a
        // ConcurrentModificationException during the loop.
        Set<RelationInfo> relationInfos = getRegisteredLives(sharedPreferences);

        Iterator<RelationInfo> iterator = relationInfos.iterator();

        while(iterator.hasNext()) {
            RelationInfo next = iterator.next();
            if(next.liveId == pLiveId) {
                iterator.remove();
            }
        }

        // Written back even when no entry matched.
        saveRegisteredLives(sharedPreferences, relationInfos);
    }

    public static boolean isLiveRegistered(Context pContext, long pLiveId) {
        SharedPreferences sharedPreferences = pContext.getSharedPreferences(PREFERENCES_FILE_KEY, Context.MODE_PRIVATE);
        checkVersion(sharedPreferences);

        for(RelationInfo relationInfo : getRegisteredLives(sharedPreferences)) {
            if(relationInfo.liveId == pLiveId) {
                return true;
            }
        }

        return false;
    }

    /**
     * Return set of registered live relations
     */
    public static Set<RelationInfo> getRegisteredLives(Context pContext) {
        SharedPreferences sharedPreferences = pContext.getSharedPreferences(PREFERENCES_FILE_KEY, Context.MODE_PRIVATE);
        checkVersion(sharedPreferences);

        return getRegisteredLives(sharedPreferences);
    }

    private static Set<RelationInfo> getRegisteredLives(SharedPreferences pSharedPreferences) {
        // An absent key yields an empty set. The returned string set is only read here, and the
        // results go into a new set.
        Set<String> relations = pSharedPreferences.getStringSet(PREF_REGISTERED_RELATIONS, new HashSet<String>());
        Set<RelationInfo> relationInfos = new HashSet<>();

        for(String serializedRelation : relations) {
            try {
                relationInfos.add(new RelationInfo(serializedRelation));
            } catch (Exception pE) {
                pE.printStackTrace();
            }
        }

        return relationInfos;
    }

    private static void saveRegisteredLives(SharedPreferences pSharedPreferences, Collection<RelationInfo> pRelationInfos) {
        Set<String> toSave = new HashSet<>();

        for(RelationInfo info : pRelationInfos) {
            toSave.add(info.toString());
        }

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // later reads in this process see the change.
        pSharedPreferences.edit().putStringSet(PREF_REGISTERED_RELATIONS, toSave).apply();
    }

    private static void checkVersion(SharedPreferences pSharedPreferences) {
        // A missing version reads as 0, so a new or older file is cleared and stamped with
        // VERSION. clear() takes effect before the putInt in the same editor.
        if(pSharedPreferences.getInt(PREF_VERSION, 0) < VERSION) {
            pSharedPreferences.edit().clear().putInt(PREF_VERSION, VERSION).apply();
        }
    }
}
