/*
 * Holds a configuration of boolean flags, whole-number settings, two strings and one double, and
 * carries it between components as a Parcelable. The parcel layout is positional: writeToParcel
 * emits the first group of 16 longs, then pckg, src and afr, then the seven s_ longs, and finally
 * the 18 flags. The Parcel constructor reads them back in exactly that order. Adding, removing or
 * reordering a field means changing both methods in step, or every later value lands in the wrong
 * field.
 */
package app.drawing;

import android.os.Parcel;
import android.os.Parcelable;

// Field names are the keys of the config read from the database.
public class RemoteConfig implements Parcelable {
    /**
     * Lets Android rebuild instances from a parcel through the Parcel constructor and create typed
     * arrays of them.
     */
    public static final Creator<RemoteConfig> CREATOR = new Creator<RemoteConfig>() {
        @Override
        public RemoteConfig createFromParcel(Parcel in) {
            return new RemoteConfig(in);
        }

        @Override
        public RemoteConfig[] newArray(int size) {
            return new RemoteConfig[size];
        }
    };
    /**
     * These eighteen booleans are parceled last, as one byte each.
     */
    public boolean sc;
    public boolean si;
    public boolean sfi;
    public boolean sb;
    public boolean sfb;
    public boolean smp;
    public boolean sq;
    public boolean sdb;
    public boolean sto;
    public boolean spi;
    public boolean sncto;
    public boolean sci;
    public boolean smv;
    public boolean spld;
    public boolean spto;
    public boolean smXv;
    public boolean spckg;
    public boolean safr;
    /**
     * These longs are parceled first. Their parcel order differs from declaration order, with mXv
     * handled before pld and pto.
     */
    public long ei;
    public long fei;
    public long bw;
    public long fbw;
    public long cut;
    public long mp;
    public long iq;
    /**
     * The s_ longs are parceled as their own group after afr.
     */
    public long s_ei;
    public long s_fei;
    public long s_bw;
    public long s_fbw;
    public long s_cut;
    public long s_mp;
    public long s_iq;
    public long ndb;
    public long to;
    public long pi;
    public long ncto;
    public long ci;
    public long mv;
    public long pld;
    public long pto;
    public long mXv;
    /**
     * These strings may be null; writeString and readString carry null through.
     */
    public String pckg;
    public String src;
    public double afr;

    /**
     * Leaves every field at its Java default: false, 0, 0.0 or null.
     */
    public RemoteConfig() {
    }

    /**
     * Each read consumes the next typed value, so reading a long where a string was written would
     * misread the rest of the parcel.
     */
    public RemoteConfig(Parcel in) {
        this.ei = in.readLong();
        this.fei = in.readLong();
        this.bw = in.readLong();
        this.fbw = in.readLong();
        this.cut = in.readLong();
        this.mp = in.readLong();
        this.iq = in.readLong();
        this.ndb = in.readLong();
        this.to = in.readLong();
        this.pi = in.readLong();
        this.ncto = in.readLong();
        this.ci = in.readLong();
        this.mv = in.readLong();
        this.mXv = in.readLong();
        this.pld = in.readLong();
        this.pto = in.readLong();
        this.pckg = in.readString();
        this.src = in.readString();
        this.afr = in.readDouble();
        this.s_ei = in.readLong();
        this.s_fei = in.readLong();
        this.s_bw = in.readLong();
        this.s_fbw = in.readLong();
        this.s_cut = in.readLong();
        this.s_mp = in.readLong();
        this.s_iq = in.readLong();
        // Any nonzero byte reads as true, matching the 1 or 0 written for each flag.
        this.sc = in.readByte() != 0;
        this.si = in.readByte() != 0;
        this.sfi = in.readByte() != 0;
        this.sb = in.readByte() != 0;
        this.sfb = in.readByte() != 0;
        this.smp = in.readByte() != 0;
        this.sq = in.readByte() != 0;
        this.sdb = in.readByte() != 0;
        this.sto = in.readByte() != 0;
        this.spi = in.readByte() != 0;
        this.sncto = in.readByte() != 0;
        this.sci = in.readByte() != 0;
        this.smv = in.readByte() != 0;
        this.spld = in.readByte() != 0;
        this.spto = in.readByte() != 0;
        this.smXv = in.readByte() != 0;
        this.spckg = in.readByte() != 0;
        this.safr = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // 0 reports no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.ei);
        parcel.writeLong(this.fei);
        parcel.writeLong(this.bw);
        parcel.writeLong(this.fbw);
        parcel.writeLong(this.cut);
        parcel.writeLong(this.mp);
        parcel.writeLong(this.iq);
        parcel.writeLong(this.ndb);
        parcel.writeLong(this.to);
        parcel.writeLong(this.pi);
        parcel.writeLong(this.ncto);
        parcel.writeLong(this.ci);
        parcel.writeLong(this.mv);
        parcel.writeLong(this.mXv);
        parcel.writeLong(this.pld);
        parcel.writeLong(this.pto);
        parcel.writeString(this.pckg);
        parcel.writeString(this.src);
        parcel.writeDouble(this.afr);

        parcel.writeLong(this.s_ei);
        parcel.writeLong(this.s_fei);
        parcel.writeLong(this.s_bw);
        parcel.writeLong(this.s_fbw);
        parcel.writeLong(this.s_cut);
        parcel.writeLong(this.s_mp);
        parcel.writeLong(this.s_iq);

        // Each flag becomes one byte, 1 for true and 0 for false.
        parcel.writeByte((byte) (this.sc ? 1 : 0));
        parcel.writeByte((byte) (this.si ? 1 : 0));
        parcel.writeByte((byte) (this.sfi ? 1 : 0));
        parcel.writeByte((byte) (this.sb ? 1 : 0));
        parcel.writeByte((byte) (this.sfb ? 1 : 0));
        parcel.writeByte((byte) (this.smp ? 1 : 0));
        parcel.writeByte((byte) (this.sq ? 1 : 0));
        parcel.writeByte((byte) (this.sdb ? 1 : 0));
        parcel.writeByte((byte) (this.sto ? 1 : 0));
        parcel.writeByte((byte) (this.spi ? 1 : 0));
        parcel.writeByte((byte) (this.sncto ? 1 : 0));
        parcel.writeByte((byte) (this.sci ? 1 : 0));
        parcel.writeByte((byte) (this.smv ? 1 : 0));
        parcel.writeByte((byte) (this.spld ? 1 : 0));
        parcel.writeByte((byte) (this.spto ? 1 : 0));
        parcel.writeByte((byte) (this.smXv ? 1 : 0));
        parcel.writeByte((byte) (this.spckg ? 1 : 0));
        parcel.writeByte((byte) (this.safr ? 1 : 0));
    }
}
