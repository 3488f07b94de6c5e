/*
 * Describes a discipline by id, name and two icon URLs. It is readable from JSON through
 * SerializedName and can be passed between Android components as a Parcelable. Identity rests on
 * the id alone: equals and hashCode ignore the name and icons, while compareTo orders by name
 * using TextUtils2.comparePolish. The normalized name is worked out lazily and is not part of the
 * parcel.
 */
package pl.wp.sport.data.model.rio2016;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import pl.wp.sport.util.TextUtils2;

public class RioDiscipline implements 
        Parcelable,
        Serializable,
        Comparable<RioDiscipline> {
    
    /**
     * Stays null until getNormalizedName first runs. It is not written to the parcel, so a copy
     * read back from a Parcel computes it again.
     */
    private String mNormalizedName = null;
    
    public RioDiscipline() {
    }
    
    @SerializedName("id")
    private long mId;
    
    @SerializedName("name")
    private String mName;
    
    @SerializedName("iconBlue")
    private String mIconBlueUrl;
    
    @SerializedName("iconWhite")
    private String mIconWhiteUrl;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    /**
     * @return znormalizowana nazwa dyscypliny, liczona przy pierwszym wywolaniu
     */
    public String getNormalizedName() {
        // Computed once from the name held at the time of the first call. Later setName calls
        // leave the cached value as it is.
        if (mNormalizedName == null) {
            mNormalizedName = TextUtils2.normalizePolish(mName);
        }
        return mNormalizedName;
    }
    
    public void setName(String name) {
        mName = name;
    }

    public String getIconBlueUrl() {
        return mIconBlueUrl;
    }

    public void setIconBlueUrl(String iconBlueUrl) {
        mIconBlueUrl = iconBlueUrl;
    }

    public String getIconWhiteUrl() {
        return mIconWhiteUrl;
    }

    public void setIconWhiteUrl(String iconWhiteUrl) {
        mIconWhiteUrl = iconWhiteUrl;
    }
    
    @Override
    public String toString() {
        return "RioDiscipline: id=" + mId + " name=" + mName;
    }

    @Override
    public int compareTo(RioDiscipline r) {
        return TextUtils2.comparePolish(mName, r.getName());
    }
    
    @Override
    public int hashCode() {
        // Truncates the long id to int. Two disciplines that are equal by id therefore always
        // share a hash, as equals requires.
        return (int) mId;
    }
    
    @Override
    public boolean equals(Object obj) {
        // The same instance is equal at once. Otherwise only another RioDiscipline with the same
        // id is equal, so null and objects of other types give false.
        boolean result = this == obj;
        if (!result && (obj instanceof RioDiscipline)) {
            result = mId == ((RioDiscipline)obj).getId();
        }
        return result;
    }
    
    // ----- Parcelable stuff
    
    public static final Parcelable.Creator<RioDiscipline> CREATOR = 
            new Parcelable.Creator<RioDiscipline>() {

        @Override
        public RioDiscipline createFromParcel(Parcel in) {
            return new RioDiscipline(in);
        }

        @Override
        public RioDiscipline[] newArray(int size) {
            return new RioDiscipline[size];
        }
    };
    
    /**
     * Reads the fields in exactly the order writeToParcel writes them: id, name, blue icon, white
     * icon. Changing the order on one side without the other shifts every later field.
     */
    protected RioDiscipline(Parcel in) {
        mId =           in.readLong();
        mName =         in.readString();
        mIconBlueUrl =  in.readString();
        mIconWhiteUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {       
        dest.writeLong(mId);
        dest.writeString(mName);
        dest.writeString(mIconBlueUrl);
        dest.writeString(mIconWhiteUrl);
    }
}
