/*
 * Models a comment and its nested replies as read by Gson from a server response. fromJson parses
 * a paged Result of opinions and substitutes an empty result when the payload or its list is
 * absent. It then walks each opinion and its answers recursively, turning HTML entities in author
 * and content into plain text. Text getters return empty strings instead of null, and getAnswers
 * never returns null, so tree walks need no null checks. setType and setObjectId push their value
 * down the whole reply tree, and getCommentsDate renders the epoch-second date as a Polish
 * relative-time label.
 */
package pl.wp.sport.data.model;

import android.text.Html;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;

import java.io.Reader;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Klasa reprezentująca opinię na portalu serwisu.
 */
public class Opinion implements Serializable {

    /**
     * Blok odpowiedzi na dany komentarz.
     */
    protected List<Opinion> answers;

    /**
     * Autor komentarza.
     */
    protected String author;

    /**
     * Treść komentarza.
     */
    protected String content;

    /**
     * Data pojawienia się komentarza.
     */
    protected long date;

    /**
     * Ilość dislików.
     */
    protected int dislikes;

    /**
     * ID komentarza.
     */
    protected long id;

    /**
     * Ilość likes.
     */
    protected int likes;
    /**
     * Identifier of the commented object; setObjectId copies it into every nested reply.
     */
    protected long objectId;
    /**
     * Temat, do którego odnosi się opinia
     */
    protected String subject;
    /**
     * Rodzaj przedmiotu, do którego odnosi się opinia
     */
    protected String type;

    /**
     * Captures the generic type, so Gson builds Result<Opinion> with typed elements even though
     * Result's parameter is erased at runtime.
     */
    protected static final Type RESULT_TYPE = new TypeToken<Result<Opinion>>() {
    }.getType();

    /**
     * Turns null into an empty string, so the text getters, and through them Html.fromHtml in
     * decode, never receive null.
     */
    protected static String getSafe(String value) {
        return value == null ? "" : value;
    }

    /**
     * Parsuje odpowiedź z serwera odnośnie opinii i dla każdego komentarza, powoduje zdekodowanie ze zdekodowaniem encji.
     * @param rd
     * Strumień do wczytania danych.
     * @return
     * The result.
     */
    public static Result<Opinion> fromJson(final Reader rd) {
        // Gson yields null for an empty stream, which the check below turns into an empty page.
        Result<Opinion> result = new Gson().fromJson(rd, RESULT_TYPE);

        // A missing list is handled like a missing result, so callers always get a non-null list
        // to iterate.
        if (result == null || result.getResults() == null) {
            result = Result.getEmpty();
        } else {
            for (Opinion op : result.getResults()) {
                decode(op);
            }
        }

        return result;
    }

    /**
     * Rewrites author and content in place as plain text, then recurses into the replies; a leaf's
     * getAnswers returns an empty list, which ends the recursion.
     */
    private static void decode(final Opinion op) {
        op.setAuthor(Html.fromHtml(op.getAuthor()).toString());
        op.setContent(Html.fromHtml(op.getContent()).toString());
        for (Opinion answer : op.getAnswers()) {
            decode(answer);
        }
    }

    /**
     * When there are no replies this returns a new empty list, not the field, so adding to it does
     * not attach anything to this opinion.
     */
    public List<Opinion> getAnswers() {
        return answers == null ? new ArrayList<Opinion>() : answers;
    }

    public void setAnswers(final List<Opinion> answers) {
        this.answers = answers;
    }

    public String getAuthor() {
        return getSafe(author);
    }

    public void setAuthor(final String author) {
        this.author = author;
    }

    public String getContent() {
        return getSafe(content);
    }

    public void setContent(final String content) {
        this.content = content;
    }

    public long getDate() {
        return date;
    }

    public void setDate(final long date) {
        this.date = date;
    }

    public int getDislikes() {
        return dislikes;
    }

    public void setDislikes(final int dislikes) {
        this.dislikes = dislikes;
    }

    public long getId() {
        return id;
    }

    public void setId(final long id) {
        this.id = id;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(final int likes) {
        this.likes = likes;
    }

    public String getSubject() {
        return getSafe(subject);
    }

    public void setSubject(final String subject) {
        this.subject = subject;
    }

    public String getCommentsDate() {
        // The date is held in seconds since the epoch, so the current time is cut to seconds
        // before the difference is taken.
        long now = System.currentTimeMillis() / 1000;
        long commentsDate = getDate();

        // Each unit is truncated toward zero before abs is applied, so a comment 59 minutes old
        // gives hoursDiff 0 and minuteDiff 59.
        long minuteDiff = Math.abs(TimeUnit.SECONDS.toMinutes(commentsDate - now));
        long hoursDiff = Math.abs(TimeUnit.SECONDS.toHours(commentsDate - now));
        long daysDiff = Math.abs(TimeUnit.SECONDS.toDays(commentsDate - now));

        StringBuilder sb = new StringBuilder();

        // Two or more whole days apart shows an absolute date and time in the device's default
        // time zone.
        if (daysDiff > 1) {
            Date commentDate = new Date(commentsDate * 1000);
            SimpleDateFormat featuredDateFormat = new SimpleDateFormat("yyyy-MM-dd (HH:mm)");
            String commentsDateString = featuredDateFormat.format(commentDate);
            sb.append(commentsDateString);
        } else if (daysDiff == 1) {
            Date commentDate = new Date(commentsDate * 1000);
            SimpleDateFormat featuredDateFormat = new SimpleDateFormat("HH:mm");
            String commentsDateString = featuredDateFormat.format(commentDate);
            sb.append("Wczoraj o ").append(commentsDateString);
        } else if(hoursDiff > 0) {
            // Polish plural forms: 1 takes "godzinę"; 2 to 4, and values above 20 ending in 2 to
            // 4, take "godziny"; all others take "godzin". So 3 gives "godziny", 12 gives "godzin"
            // and 22 gives "godziny".
            if (hoursDiff == 1) {
                sb.append(hoursDiff).append(" godzinę temu");
            } else if(2 <= hoursDiff && hoursDiff <= 4) {
                sb.append(hoursDiff).append(" godziny temu");
            } else if(hoursDiff % 10 >= 2 && hoursDiff % 10 <= 4 && hoursDiff > 20) {
                sb.append(hoursDiff).append(" godziny temu");
            } else {
                sb.append(hoursDiff).append(" godzin temu");
            }
        } else if(minuteDiff > 0) {
            // Minutes follow the same rule: 1 gives "minutę", 24 gives "minuty", 15 gives "minut"
            // and 45 gives "minut".
            if (minuteDiff == 1) {
                sb.append(minuteDiff).append(" minutę temu");
            } else if(2 <= minuteDiff && minuteDiff <= 4) {
                sb.append(minuteDiff).append(" minuty temu");
            } else if(minuteDiff % 10 >= 2 && minuteDiff % 10 <= 4 && minuteDiff > 20) {
                sb.append(minuteDiff).append(" minuty temu");
            } else {
                sb.append(minuteDiff).append(" minut temu");
            }
            return sb.toString();
        } else {
            // Any gap under one minute, before or after now, gets this fixed label.
            return sb.append("Mniej niż minutę temu").toString();
        }

        return sb.toString();
    }

    public String getType() {
        return type;
    }

    /**
     * Recurses so that every nested reply carries the same type.
     */
    public void setType(final String type) {
        this.type = type;
        for (Opinion opinion : getAnswers()) {
            opinion.setType(type);
        }
    }

    public long getObjectId() {
        return objectId;
    }

    public void setObjectId(final long objectId) {
        this.objectId = objectId;
        for (Opinion opinion : getAnswers()) {
            opinion.setObjectId(objectId);
        }
    }
}
