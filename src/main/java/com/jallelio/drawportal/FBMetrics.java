/*
 * Holds per-session counters, float totals and flags that can be summed across sessions and moved
 * between components, either as a Parcelable or through Java serialization. Add folds another
 * instance's counts and float totals into this one and leaves untouched the strings, vcode, bcpm,
 * icpm, lctr and the four booleans. writeToParcel and the Parcel constructor must handle the
 * fields in the same order and with the same types, because a Parcel carries no field names.
 */
package com.jallelio.drawportal;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class FBMetrics implements Parcelable, Serializable {

  /** The value of this field should be changed when making changes to the class
   * that are not backwards compatible from a serialization perspective. */
  public static final long serialVersionUID = 143418404616325403L;

  public String ccode;
  public String pack;
  public String src;
  public long vcode;
  public boolean sub, hb, hi, an;
  public long bcpm, icpm, bcnt, icnt, bclk, iclk,
  purs, claw, lctr;
  public float KBsub, minSb, KBads, minAd, KBRTs, KBRTa;

  /**
   * Leaves strings null, numbers zero and booleans false, so a new instance is a neutral starting
   * total for Add.
   */
  public FBMetrics() {

  }

  public void Add(@NonNull FBMetrics sesh) {
    // Fails with IllegalArgumentException instead of a NullPointerException at the first field
    // read, because @NonNull is not enforced at runtime.
    if (sesh == null) throw new IllegalArgumentException("FBMetrics Add - sesh is null");
    //don't bother updating country, app, cpms, various bools
    bclk += sesh.bclk;
    iclk += sesh.iclk;
    icnt += sesh.icnt;
    bcnt += sesh.bcnt;
    // The long sums above wrap around silently on overflow, while these float totals take float
    // rounding: for example, adding 0.1f ten times does not give exactly 1.0f.
    KBads += sesh.KBads;
    KBsub += sesh.KBsub;
    minAd += sesh.minAd;
    minSb += sesh.minSb;
    purs += sesh.purs;
    claw += sesh.claw;
    KBRTs += sesh.KBRTs;
    KBRTa += sesh.KBRTa;
  }

  @Override
  public String
  toString() {
    // Prints every field, including those Add does not accumulate, so a summed instance still
    // shows the strings and flags it started with.
    return "FBMetrics{" +
        "ccode='" + ccode + '\'' +
        ", pack='" + pack + '\'' +
        ", src='" + src + '\'' +
        ", vcode=" + vcode +
        ", sub=" + sub +
        ", hb=" + hb +
        ", hi=" + hi +
        ", an=" + an +
        ", bcpm=" + bcpm +
        ", icpm=" + icpm +
        ", bcnt=" + bcnt +
        ", icnt=" + icnt +
        ", bclk=" + bclk +
        ", iclk=" + iclk +
        ", purs=" + purs +
        ", claw=" + claw +
        ", lctr= " + lctr +
        ", KBsub=" + KBsub +
        ", KBRTs=" + KBRTs +
        ", minSb=" + minSb +
        ", KBads=" + KBads +
        ", KBRTa=" + KBRTa +
        ", minAd=" + minAd +
        '}';
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so no special content flags are reported.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(ccode);
    out.writeString(pack);
    out.writeString(src);
    out.writeLong(vcode);
    // Each boolean goes out as one byte, 1 or 0; the reader treats any nonzero byte as true.
    out.writeByte(sub ? (byte) 1 : 0);
    out.writeByte(hb ? (byte) 1 : 0);
    out.writeByte(hi ? (byte) 1 : 0);
    out.writeByte(an ? (byte) 1 : 0);
    out.writeLong(bcpm);
    out.writeLong(icpm);
    out.writeLong(bcnt);
    out.writeLong(icnt);
    out.writeLong(bclk);
    out.writeLong(iclk);
    out.writeLong(purs);
    out.writeLong(claw);
    out.writeLong(lctr);
    out.writeFloat(KBsub);
    out.writeFloat(minSb);
    out.writeFloat(KBads);
    out.writeFloat(minAd);
    out.writeFloat(KBRTs);
    out.writeFloat(KBRTa);
  }

  /**
   * Android finds this static CREATOR field by name when it rebuilds instances from a Parcel;
   * newArray only allocates the typed array.
   */
  public static final Parcelable.Creator<FBMetrics> CREATOR = new Parcelable.Creator<FBMetrics>() {
    public FBMetrics createFromParcel(Parcel in) {
      return new FBMetrics(in);
    }

    public FBMetrics[] newArray(int size) {
      return new FBMetrics[size];
    }
  };

  /**
   * Reads the fields in exactly the order writeToParcel wrote them. A new field must go at the
   * same position in both methods, or every later value is read from the wrong place.
   */
  public FBMetrics(Parcel in) {
    ccode = in.readString();
    pack = in.readString();
    src = in.readString();
    vcode = in.readLong();
    sub = in.readByte() != 0;
    hb = in.readByte() != 0;
    hi = in.readByte() != 0;
    an = in.readByte() != 0;
    bcpm = in.readLong();
    icpm = in.readLong();
    bcnt = in.readLong();
    icnt = in.readLong();
    bclk = in.readLong();
    iclk = in.readLong();
    purs = in.readLong();
    claw = in.readLong();
    lctr = in.readLong();
    KBsub = in.readFloat();
    minSb = in.readFloat();
    KBads = in.readFloat();
    minAd = in.readFloat();
    KBRTs = in.readFloat();
    KBRTa = in.readFloat();
  }

}
