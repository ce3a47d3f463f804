/*
 * Session record with an enabled flag, a label, a timestamp and nested user and presence records.
 * SessionInfo, UserInfo and PresenceInfo can be written to a Parcel; DrawingData and TimedRect are
 * plain holders. Parceling drops UserInfo.ts and PresenceInfo.data: neither is written, and a
 * PresenceInfo read back from a Parcel has data set to null.
 */
package app.drawing;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SessionInfo implements Parcelable {

  public static class FeatureFlags {
    public boolean grt;
    public boolean ov;
    public boolean vah;
  }  // closes FeatureFlags

  public String label;
  public boolean enabled;
  public long timestamp;
  public PresenceInfo presence;
  public UserInfo user;

  /**
   * A null pEnabled throws on unboxing. The timestamp stays 0, and user and presence stay null.
   */
  public SessionInfo(Boolean pEnabled, String pLabel) {
    enabled = pEnabled;
    label = pLabel;
  }  // closes SessionInfo

  /**
   * The read order (byte, string, long, user, presence) must match writeToParcel exactly.
   */
  public SessionInfo(Parcel in) {
    enabled = (in.readByte() != 0);
    label = in.readString();
    timestamp = in.readLong();
    // Each nested record is read with its own class loader, so user and presence can come back as
    // null when null was written.
    user = in.readParcelable(UserInfo.class.getClassLoader());
    presence = in.readParcelable(PresenceInfo.class.getClassLoader());
  }  // closes SessionInfo

  @Override
  public int describeContents() {
    return 0;
  }  // closes describeContents

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeByte((byte) (enabled ? 1 : 0));
    out.writeString(label);
    out.writeLong(timestamp);
    out.writeParcelable(user, flags);
    out.writeParcelable(presence, flags);
  }  // closes writeToParcel

  public static final Creator<SessionInfo> CREATOR = new Creator<SessionInfo>() {
    @Override
    public SessionInfo createFromParcel(Parcel in) {
      return new SessionInfo(in);
    }

    @Override
    public SessionInfo[] newArray(int size) {
      return new SessionInfo[size];
    }
  };

  /**
   * Only uid, email and shard are written to the Parcel; ts does not survive a Parcel round trip.
   */
  public static class UserInfo implements Parcelable {
    public Object ts;
    public String uid;
    public String email;
    public String shard;

    public UserInfo() {
    }

    public UserInfo(Parcel in) {
      uid = in.readString();
      email = in.readString();
      shard = in.readString();
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
      @Override
      public UserInfo createFromParcel(Parcel in) {
        return new UserInfo(in);
      }

      @Override
      public UserInfo[] newArray(int size) {
        return new UserInfo[size];
      }
    };

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(uid);
      dest.writeString(email);
      dest.writeString(shard);
    }
  }  // closes UserInfo

  public static class DrawingData {
    public long df;
    public long w;
    public long h;
    public long n;
    public long rf;
    public ArrayList<c.c.e.v.a_2> fd;
    public ArrayList<byte[]> rd;
    public ArrayList<String> dd;
    public ArrayList<TimedRect> dr;
    public long msg;
  }  // closes DrawingData

  /**
   * Keeps a Rect's edges as longs together with a time value.
   */
  public static class TimedRect {
    public long t;
    public long l;
    public long b;
    public long r;
    public long f;

    public TimedRect() {
    }  // closes TimedRect

    /**
     * A null Rect leaves every field at 0, so toRect then gives the empty rect (0,0,0,0).
     */
    public TimedRect(Rect tr, long p_time) {
      if (tr == null)
        return;
      l = tr.left;
      r = tr.right;
      t = tr.top;
      b = tr.bottom;
      f = p_time;
    }  // closes TimedRect

    /**
     * Narrows each long edge to int, so values outside the int range wrap around.
     */
    public Rect toRect() {
      return new Rect((int) l, (int) t, (int) r, (int) b);
    }  // closes toRect
  }  // closes TimedRect

  public static class PresenceInfo implements Parcelable {
    public String uid;
    public String name;
    public String connstat;
    public boolean isactive;
    public DrawingData data;
    public long ping;

    /**
     * With connstat null, a new instance reports isconnected as false.
     */
    public PresenceInfo() {
      ping = 0l;
      uid = null;
      connstat = null;
    }

    /**
     * Only null or the exact string "false" mean disconnected; any other value, including "False",
     * counts as connected.
     */
    public boolean isconnected() {
      if (connstat == null)
        return false;
      if (connstat.equals("false"))
        return false;
      return true;
    }

    /**
     * data is not part of the Parcel, so a read-back instance always has data set to null.
     */
    public PresenceInfo(Parcel in) {
      uid = in.readString();
      name = in.readString();
      connstat = in.readString();
      isactive = (in.readByte() != 0);
      ping = in.readLong();
      data = null;
    }

    public static final Creator<PresenceInfo> CREATOR = new Creator<PresenceInfo>() {
      @Override
      public PresenceInfo createFromParcel(Parcel in) {
        return new PresenceInfo(in);
      }

      @Override
      public PresenceInfo[] newArray(int size) {
        return new PresenceInfo[size];
      }
    };

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(uid);
      dest.writeString(name);
      dest.writeString(connstat);
      dest.writeByte((byte) (isactive ? 1 : 0));
      dest.writeLong(ping);
    }
  }  // closes PresenceInfo

}
