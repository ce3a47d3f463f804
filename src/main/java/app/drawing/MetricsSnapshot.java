/*
 * Holds a copy of an FBMetrics object's fields, taken at construction, as a plain object with
 * public fields. The no-argument constructor leaves every field at false, 0 or null.
 */
package app.drawing;

import com.jallelio.drawportal.FBMetrics;

public class MetricsSnapshot {
    public boolean hb;
    public boolean hi;
    public boolean an;
    public String ccode;
    public long vcode;
    public long bcpm;
    public long icpm;
    public boolean sub;
    public String pack;
    public long lctr;
    public String src;
    public long bclk;
    public long iclk;
    public long icnt;
    public long bcnt;
    public long purs;
    public long claw;
    public long KBads;
    public long KBsub;
    public long minAd;
    public long minSb;
    public long KBRTs;
    public long KBRTa;

    public MetricsSnapshot(FBMetrics fbMetrics) {
        // Values are copied one by one, and strings and booleans pass straight through.
        this.hb = fbMetrics.hb;
        this.hi = fbMetrics.hi;
        this.an = fbMetrics.an;
        this.ccode = fbMetrics.ccode;
        this.vcode = fbMetrics.vcode;
        this.bcpm = fbMetrics.bcpm;
        this.icpm = fbMetrics.icpm;
        this.sub = fbMetrics.sub;
        this.pack = fbMetrics.pack;
        this.src = fbMetrics.src;

        this.bclk = fbMetrics.bclk;
        this.iclk = fbMetrics.iclk;
        this.icnt = fbMetrics.icnt;
        this.bcnt = fbMetrics.bcnt;
        this.purs = fbMetrics.purs;
        this.claw = fbMetrics.claw;
        // Six values are cast to long. If a source field is floating point, the fraction is
        // dropped, so 2.9 becomes 2.
        this.KBads = (long) fbMetrics.KBads;
        this.KBsub = (long) fbMetrics.KBsub;
        this.minAd = (long) fbMetrics.minAd;
        this.minSb = (long) fbMetrics.minSb;
        this.KBRTs = (long) fbMetrics.KBRTs;
        this.KBRTa = (long) fbMetrics.KBRTa;
        this.lctr = fbMetrics.lctr;
    }

    public MetricsSnapshot() {
    }
}
