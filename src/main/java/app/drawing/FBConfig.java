/*
 * Holds tuning values read from a config source and keeps each one inside a fixed range. The
 * constructor creates the AtomicLong holders, then loadConfig fills every value from keyed
 * lookups. Later, applyConfig overwrites only the values whose flag in a RemoteConfig is set. When
 * a subscription is present, both load paths pick the s_ variants for the seven brush and image
 * values. Both finish with clampValues and log the result. The AtomicLong holders are updated in
 * place with set, so any code holding one of them sees later changes.
 */
package app.drawing;

import com.jallelio.drawportal.Utils;

import c.c.e.f0.g_2;
import c.c.e.f0.n.m;
import c.c.e.o.d_2;

import java.util.concurrent.atomic.AtomicLong;

// holds the current remote config values and keeps them within their allowed ranges
public class FBConfig {

    public d_2 logger = d_2.b();

    public double adRate;
    public AtomicLong brushWidth, fullBrushWidth, cutThreshold, eraseInterval, feedInterval, maxPoints, imageQuality;
    public long checkInterval, numDB, timeOut, pollInterval, noChangeTimeOut, pauseTimeOut;

    public boolean subscribed;

    /**
     * The AtomicLong objects must exist before loadConfig runs, because it only calls set on them.
     * loadConfig then reads these same plain keys again.
     */
    public FBConfig(g_2 config) {
        brushWidth = new AtomicLong(config.c("bw"));
        fullBrushWidth = new AtomicLong(config.c("fbw"));
        cutThreshold = new AtomicLong(config.c("cut"));
        feedInterval = new AtomicLong(config.c("fei"));
        maxPoints = new AtomicLong(config.c("mp"));
        imageQuality = new AtomicLong(config.c("iq"));
        eraseInterval = new AtomicLong(config.c("ei"));
        subscribed = false;
        loadConfig(config, false); // (first load) update the other values
    }

    /**
     * Each value changes only when its flag in rc is set, and otherwise keeps its current value.
     * For example, with hasSub true and rc.sb set, brushWidth takes rc.s_bw, while rc.sb false
     * leaves it untouched.
     */
    public void applyConfig(RemoteConfig rc, boolean hasSub) {
        subscribed = hasSub;
        if (hasSub) {
            if(rc.sb)
                brushWidth.set(rc.s_bw);
            if(rc.sfb)
                fullBrushWidth.set(rc.s_fbw);
            if(rc.sc)
                cutThreshold.set(rc.s_cut);
            if(rc.sfi)
                feedInterval.set(rc.s_fei);
            if(rc.smp)
                maxPoints.set(rc.s_mp);
            if(rc.sq)
                imageQuality.set(rc.s_iq);
            if(rc.si)
                eraseInterval.set(rc.s_ei);
        } else {
            if(rc.sb)
                brushWidth.set(rc.bw);
            if(rc.sfb)
                fullBrushWidth.set(rc.fbw);
            if(rc.sc)
                cutThreshold.set(rc.cut);
            if(rc.sfi)
                feedInterval.set(rc.fei);
            if(rc.smp)
                maxPoints.set(rc.mp);
            if(rc.sq)
                imageQuality.set(rc.iq);
            if(rc.si)
                eraseInterval.set(rc.ei);
        }

        // These values have no subscriber variant and follow their flags whatever hasSub is.
        if(rc.sdb) // not subscribe specific
            numDB = rc.ndb;

        if(rc.sto)
            timeOut = rc.to;

        if(rc.spi)
            pollInterval = rc.pi;

        if(rc.sncto)
            noChangeTimeOut = rc.ncto;

        if(rc.sci)
            checkInterval = rc.ci;

        if(rc.spto)
            pauseTimeOut = rc.pto;

        if(rc.safr)
            adRate = rc.afr;

        clampValues();
        logger.a.d("FBConfig", toString());
    }

    /**
     * Unlike applyConfig, this reads every value unconditionally. hasSub chooses between the
     * s_-prefixed and plain keys for the seven AtomicLong values.
     */
    public void loadConfig(g_2 config, boolean hasSub) {
        subscribed = hasSub;
        if (hasSub) {
            brushWidth.set(config.c("s_bw"));
            fullBrushWidth.set(config.c("s_fbw"));
            cutThreshold.set(config.c("s_cut"));
            feedInterval.set(config.c("s_fei"));
            maxPoints.set(config.c("s_mp"));
            imageQuality.set(config.c("s_iq"));
            eraseInterval.set(config.c("s_ei"));
        } else {
            brushWidth.set(config.c("bw"));
            fullBrushWidth.set(config.c("fbw"));
            cutThreshold.set(config.c("cut"));
            feedInterval.set(config.c("fei"));
            maxPoints.set(config.c("mp"));
            imageQuality.set(config.c("iq"));
            eraseInterval.set(config.c("ei"));
        }
        // read the double value of "afr", falling back to 0
        m handler = config.g;
        // The ad rate is taken from the active values when present, otherwise from the defaults,
        // otherwise 0.0.
        Double activeValue = m.c(handler.c_4, "afr");
        if (activeValue != null) {
            handler.a("afr", m.b(handler.c_4));
            adRate = activeValue;
        } else {
            Double defaultValue = m.c(handler.d, "afr");
            if (defaultValue != null) {
                adRate = defaultValue;
            } else {
                m.h("afr", "Double");
                adRate = 0.0;
            }
        }
        timeOut = config.c("to");
        pollInterval = config.c("pi");
        noChangeTimeOut = config.c("ncto");
        checkInterval = config.c("ci");
        pauseTimeOut = config.c("pto");
        // numDB is checked before clamping. A value below 6 is logged and reported with a
        // ConfigNotReadyException, and clampValues then raises it to 6.
        if((numDB = config.c("ndb")) < 6) {
            logger.c("RemoteConfig issue: " + toString());
            logger.d(new Utils.ConfigNotReadyException("numDB less than " + 6));
        }
        clampValues();
        logger.a.d("FBConfig", toString());
    }

    // keep every value within its allowed range
    public final void clampValues() {
        // Out-of-range values move to the nearest bound: brushWidth 150 becomes 100 and 4 becomes
        // 10. Values with only a lower bound, such as eraseInterval or pauseTimeOut, have no upper
        // limit.
        if (eraseInterval.get() < 500)
            eraseInterval.set(500);

        if (numDB < 6)
            numDB = 6;

        if (brushWidth.get() > 100)
            brushWidth.set(100);
        else if (brushWidth.get() < 10)
            brushWidth.set(10);

        if (fullBrushWidth.get() > 1000)
            fullBrushWidth.set(1000);
        else if (fullBrushWidth.get() < 100)
            fullBrushWidth.set(100);

        if (cutThreshold.get() > 25000)
            cutThreshold.set(25000);
        else if (cutThreshold.get() < 5000)
            cutThreshold.set(5000);

        if (feedInterval.get() < 2)
            feedInterval.set(2);

        if (maxPoints.get() > 1000000)
            maxPoints.set(1000000);
        else if (maxPoints.get() < 125000)
            maxPoints.set(125000);

        if (imageQuality.get() > 100) // image quality out of 100
            imageQuality.set(100);
        else if (imageQuality.get() < 50)
            imageQuality.set(50);

        if (timeOut < 10)
            timeOut = 10;

        if (pollInterval < 5)
            pollInterval = 5;

        if (noChangeTimeOut < 5000)
            noChangeTimeOut = 5000;

        if (checkInterval < 15)
            checkInterval = 15;
        else if (checkInterval > 300)
            checkInterval = 300;

        if (pauseTimeOut < 5000)
            pauseTimeOut = 5000;

        // adRate is held between 0 and 0.75, so -0.2 becomes 0 and 0.9 becomes 0.75.
        if (adRate > 0.75)
            adRate = 0.75;
        else if (adRate < 0)
            adRate = 0;
    }

    /**
     * Each AtomicLong prints its current value, and this string is what both load paths log.
     */
    @Override
    public String toString() {
        return "FBConfig{" +
                "hasSub=" + subscribed +
                ", mBW=" + brushWidth +
                ", mFSBW=" + fullBrushWidth +
                ", mCut=" + cutThreshold +
                ", mFI=" + feedInterval +
                ", mMaxP=" + maxPoints +
                ", mIQ=" + imageQuality +
                ", mEI=" + eraseInterval +
                ", numDB=" + numDB +
                ", mTO=" + timeOut +
                ", mPI=" + pollInterval +
                ", mNCTO=" + noChangeTimeOut +
                ", mCI=" + checkInterval +
                ", mPTO=" + pauseTimeOut +
                ", mAFR=" + adRate +
                '}';
    }
}
