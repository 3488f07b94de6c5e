/*
 * Mutable descriptive data for a live blog: its id, discipline, name, URL and lead text, with a
 * getter and setter for each. The id is read from the "liveId" key rather than "id". With the
 * empty constructor, the fields start as null or 0 until they are parsed or assigned.
 */
package pl.wp.sport.data.model.liveblog;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveBlogInfo implements Serializable {
    @SerializedName("liveId")
    private long mId;
    @SerializedName("discipline")
    private String mDiscipline;
    @SerializedName("name")
    private String mName;
    @SerializedName("url")
    private String mUrl;
    @SerializedName("lead")
    private String mLead;

    public LiveBlogInfo() {
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getDiscipline() {
        return mDiscipline;
    }

    public void setDiscipline(String discipline) {
        mDiscipline = discipline;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getLead() {
        return mLead;
    }

    public void setLead(String lead) {
        mLead = lead;
    }

}
