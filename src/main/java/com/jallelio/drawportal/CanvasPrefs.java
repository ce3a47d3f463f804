package com.jallelio.drawportal;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/*
 * The activity's preferences. Display settings are read from prefs by key (ShowNotify, ShowFindFriend,
 * ReviewThreshold, ShowTutorial, Lefty, EnableToolTips, ShowRecycleBin, DoNotShow, ShowPremiumContent1,
 * <uid>sessionpartner, <uid>sessionshard); purchases are kept per user (<uid>purchases, a set of SKUs)
 * and price changes per user and SKU (<uid><sku>price, in micros).
 */
public class CanvasPrefs {

    public static class EditorException extends RuntimeException {
        public EditorException(String message) {
            super(message);
        }
    }

    public final SharedPreferences prefs;

    public CanvasPrefs(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public boolean isAnalyticsEnabled() {
        return prefs.getBoolean("EnableAnalytics", true);
    }

    public boolean isCrashReportingEnabled() {
        return prefs.getBoolean("EnableCrashReporting", true);
    }

    // the crash-report dialog's "do not show again" box, read as DoNotShow when the dialog would show
    public void setSendReports(boolean doNotShow) {
        commit(prefs.edit().putBoolean("DoNotShow", doNotShow), "setSendReports");
    }

    public long getLaunchCounter() {
        return prefs.getLong("LaunchCounter", 0L);
    }

    public Set<String> getPurchaseList(String uid) {
        return new HashSet<>(prefs.getStringSet(uid + "purchases", new HashSet<>()));
    }

    public boolean hasPurchase(String uid, String sku) {
        return uid != null && getPurchaseList(uid).contains(sku);
    }

    public void setPurchase(String uid, String sku, boolean purchased) {
        Set<String> list = getPurchaseList(uid);
        if (purchased)
            list.add(sku);
        else
            list.remove(sku);
        commit(prefs.edit().putStringSet(uid + "purchases", list), "setPurchase");
    }

    public HashSet<String> getStringSet(String key) {
        return new HashSet<>(prefs.getStringSet(key, new HashSet<>()));
    }

    public boolean hasPrice(String uid, String sku) {
        return prefs.contains(uid + sku + "price");
    }

    public long getPrice(String uid, String sku) {
        return prefs.getLong(uid + sku + "price", 0L);
    }

    public void savePrice(String uid, String sku, long price) {
        commit(prefs.edit().putLong(uid + sku + "price", price), "savePrice");
    }

    private static void commit(SharedPreferences.Editor editor, String what) {
        if (!editor.commit()) {
            c.c.e.o.d_2.b().c(what + " - Couldn't commit settings!");
            c.c.e.o.d_2.b().d(new EditorException(what + " - couldn't commit settings"));
        }
    }
}
