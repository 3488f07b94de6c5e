/*
 * Pairs a real instant, mTime, with the broadcast day that contains it, mTvDay, which comes from
 * DateUtils.toTvDay. Equality, hashing and ordering use only the broadcast day, so 23:00 and 02:00
 * the next morning compare equal. mTvDay must be recomputed through initTvDay whenever mTime
 * changes.
 */
package pl.wp.android.tools.auxiliary;

import java.util.Calendar;
import java.util.Date;

public class TvDate implements Comparable<TvDate> {
    private static final long DAY_MS = 24 * 60 * 60 * 1000;

    private Calendar mTvDay;
    private Calendar mTime = Calendar.getInstance(DateUtils.SERVER_TIMEZONE);

    public TvDate() {
        initTvDay();
    }

    public TvDate(boolean pStrip) {
        this();

        // Moves the real time to 05:00 of its own broadcast day. mTvDay stays correct, because
        // that start maps to itself.
        if (pStrip) {
            mTime = DateUtils.toTvDay(mTime.getTime());
        }
    }

    public TvDate(long pTime) {
        mTime.setTimeInMillis(pTime);
        initTvDay();
    }

    private void initTvDay() {
        mTvDay = DateUtils.toTvDay(mTime.getTime());
    }

    public Date getTvDayStart() {
        return mTvDay.getTime();
    }

    public Date getTvDayEnd() {
        Calendar lReturn = Calendar.getInstance(DateUtils.SERVER_TIMEZONE);
        // A fixed 24 h after the start, exclusive.
        lReturn.setTimeInMillis(mTvDay.getTimeInMillis() + DAY_MS);
        return lReturn.getTime();
    }

    public Calendar getTvCalendar() {
        // Returns a copy, so callers can modify it without changing this object.
        Calendar lReturn = Calendar.getInstance(DateUtils.SERVER_TIMEZONE);
        lReturn.setTimeInMillis(mTvDay.getTimeInMillis());
        return lReturn;
    }

    public Date getRealTime() {
        return mTime.getTime();
    }

    /**
     * Whole days since the epoch, counted in UTC. Because 05:00 Warsaw time falls on the same UTC
     * date, consecutive broadcast days give consecutive numbers.
     */
    public long getDayNumber() {
        return mTvDay.getTimeInMillis() / 1000 / 60 / 60 / 24;
    }

    public long getTime() {
        return mTime.getTimeInMillis();
    }

    /**
     * Adds one calendar day to the real time, then recomputes the TV day from the result.
     */
    public TvDate nextDay() {
        return addDays(1);
    }

    public TvDate prevDay() {
        return addDays(-1);
    }

    public TvDate applyDays(int pDiff) {
        return addDays(pDiff);
    }

    /**
     * Adds calendar days, which keeps the wall-clock time across daylight-saving changes. It
     * returns a new object and leaves this one unchanged.
     */
    private TvDate addDays(int pDays) {
        Calendar lTime = Calendar.getInstance(DateUtils.SERVER_TIMEZONE);
        lTime.setTimeInMillis(mTime.getTimeInMillis());
        lTime.add(Calendar.DAY_OF_MONTH, pDays);
        return new TvDate(lTime.getTimeInMillis());
    }

    /**
     * Changes equality and hashCode, so do not call it on an instance that is stored in a hashed
     * collection.
     */
    public void setTime(long pTime) {
        mTime.setTimeInMillis(pTime);
        initTvDay();
    }

    @Override
    public String toString() {
        return "Real time: " + mTime.getTime() + "; TV day: " + mTvDay.getTime();
    }

    @Override
    public boolean equals(Object pOther) {
        if (pOther == null) {
            return false;
        }

        if (!(pOther instanceof TvDate)) {
            return false;
        }

        TvDate lOtherTvDate = (TvDate) pOther;
        // Compares broadcast-day start instants. Differences in real time inside one broadcast day
        // are ignored.
        return mTvDay.equals(lOtherTvDate.mTvDay);
    }

    @Override
    public int hashCode() {
        return mTvDay.hashCode();
    }

    @Override
    public int compareTo(TvDate pOtherTvDate) {
        return mTvDay.compareTo(pOtherTvDate.mTvDay);
    }
}
