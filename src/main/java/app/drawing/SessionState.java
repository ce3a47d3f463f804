/*
 * Parcelable holder of one int value plus a map cache. Only value is written to and read from a
 * parcel, so a restored instance starts with an empty cache. The getters return 0 and findItem
 * returns null.
 */
package app.drawing;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class SessionState implements Parcelable {
    public Map<Integer, Integer> cache;
    public int value;
    public static final Creator<SessionState> CREATOR = new Creator<SessionState>() {
        public SessionState createFromParcel(Parcel in) {
            return new SessionState(in);
        }

        public SessionState[] newArray(int size) {
            return new SessionState[size];
        }
    };

    public void reset() {
    }

    public int getCount() {
        return 0;
    }

    public int getLimit() {
        return 0;
    }

    public int getOffset() {
        return 0;
    }

    public int getCapacity() {
        return 0;
    }

    public DrawTool2 findItem(BlurPaint item) {
        return null;
    }

    /**
     * Here reset runs before value is assigned, while the Parcel constructor runs it after; reset
     * has an empty body, so the order has no effect as written.
     */
    public SessionState(int value) {
        this.cache = new HashMap<>();
        this.reset();
        this.value = value;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The parcel format is a single int; readInt in the Parcel constructor must stay in step
        // with this write.
        dest.writeInt(this.value);
    }

    public SessionState(Parcel in) {
        this.cache = new HashMap<>();
        this.value = in.readInt();
        this.reset();
    }
}
