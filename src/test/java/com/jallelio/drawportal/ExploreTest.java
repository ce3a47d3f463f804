package com.jallelio.drawportal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExploreTest {
    MainActivity a;
    void click(int id) { a.findViewById(id).performClick(); ShadowLooper.idleMainLooper(); }
    void touch(int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        a.canvasView.dispatchTouchEvent(e); e.recycle();
    }
    void drag(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 10; i++) { touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10); }
        touch(MotionEvent.ACTION_UP, x1, y1);
    }
    int changed() {
        CanvasView v = a.canvasView;
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        int n = 0;
        for (int x = 0; x < b.getWidth(); x += 2) for (int y = 0; y < b.getHeight(); y += 2) if (b.getPixel(x, y) != Color.WHITE && b.getPixel(x,y) != Color.LTGRAY) n++;
        return n;
    }
    int px(int x, int y) {
        CanvasView v = a.canvasView;
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(x, y);
    }
    void start() { a = Robolectric.buildActivity(MainActivity.class).setup().get(); ShadowLooper.idleMainLooper(); }
    void seek(int id, float frac) {
        android.widget.SeekBar s = a.findViewById(id);
        System.out.println("seek " + s.getWidth() + "x" + s.getHeight() + " vis " + s.getVisibility() + " max " + s.getMax() + " prog " + s.getProgress());
        float y = s.getHeight() / 2f, x = s.getPaddingLeft() + (s.getWidth() - s.getPaddingLeft() - s.getPaddingRight()) * frac;
        MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0); s.dispatchTouchEvent(e);
        e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0); s.dispatchTouchEvent(e);
        System.out.println(" -> prog " + s.getProgress());
    }
    android.app.Dialog dlg(String tag) {
        ShadowLooper.idleMainLooper();
        androidx.fragment.app.Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
        System.out.println("dialog " + tag + " = " + f);
        return f == null ? null : ((androidx.fragment.app.DialogFragment) f).getDialog();
    }
    void dclick(String tag, int id) { dlg(tag).findViewById(id).performClick(); ShadowLooper.idleMainLooper(); }
    void menu(int id) { if (a.findViewById(R.id.menuscroll).getVisibility() != View.VISIBLE) click(R.id.menu); click(id); }
    void confirm(int code) { ((androidx.appcompat.app.AlertDialog) dlg("confirm" + code)).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick(); ShadowLooper.idleMainLooper(); }
    void resolvers() {
        for (String act : new String[]{android.content.Intent.ACTION_PICK, android.content.Intent.ACTION_SEND, android.content.Intent.ACTION_VIEW, android.content.Intent.ACTION_SENDTO}) {
            android.content.ComponentName cn = new android.content.ComponentName("other.app", "other.app." + act);
            org.robolectric.Shadows.shadowOf(a.getPackageManager()).addActivityIfNotPresent(cn);
            android.content.IntentFilter f = new android.content.IntentFilter(act); f.addCategory(android.content.Intent.CATEGORY_DEFAULT);
            if (act.equals(android.content.Intent.ACTION_VIEW)) { f.addDataScheme("https"); }
            if (act.equals(android.content.Intent.ACTION_SENDTO)) { f.addDataScheme("mailto"); }
            try { if (act.equals(android.content.Intent.ACTION_PICK) || act.equals(android.content.Intent.ACTION_SEND)) f.addDataType("*/*"); } catch (Exception e) {}
            org.robolectric.Shadows.shadowOf(a.getPackageManager()).addIntentFilterForActivity(cn, f);
        }
    }
    String next() { android.content.Intent i = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity(); if (i == null) return "null"; String s = i.toString(); android.content.Intent in = i.getParcelableExtra(android.content.Intent.EXTRA_INTENT); if (in != null) s += " inner " + in + " " + in.getExtras() + " data " + in.getData(); return s; }
    void twoFingers(int action, float spread) {
        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        pp[1].id = 1;
        pc[0].x = pc[1].x = 150;
        pc[0].y = 200 - spread;
        pc[1].y = 200 + spread;
        MotionEvent e = MotionEvent.obtain(0, 0, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
        a.canvasView.dispatchTouchEvent(e);
        e.recycle();
    }
    void pr(String w) { app.drawing.ViewPortal p = a.canvasView.portal; app.drawing.brush.PanZoomTool t = (app.drawing.brush.PanZoomTool) a.canvasView.tools.get(a.canvasView.currentToolIndex); System.out.println(w + " scaled " + p.scaled + " scale " + p.scale + " buf " + p.bufferSize + " scr " + p.screenSize + " track " + t.isTracking + " pinch " + t.isPinching + " active " + t.active); }
    @Test
    public void hand() throws Exception {
        start();
        click(R.id.curtool); click(R.id.hand);
        pr("start");
        touch(MotionEvent.ACTION_DOWN, 150, 180);
        pr("down");
        twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20);
        pr("pdown");
        twoFingers(MotionEvent.ACTION_MOVE, 180);
        pr("move");
    }
    @Test
    public void firstStartX() throws Exception {
        org.robolectric.android.controller.ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create().start();
        a = c.get();
        c.postCreate(null).resume();
        System.out.println("after resume showTutorial " + a.showTutorial + " frags " + a.getSupportFragmentManager().getFragments());
        c.visible().topActivityResumed(true);
        System.out.println("after visible frags " + a.getSupportFragmentManager().getFragments());
        for (int i = 0; i < 10; i++) { ShadowLooper.runMainLooperOneTask(); System.out.println(i + " frags " + a.getSupportFragmentManager().getFragments()); }
    }
    @Test
    public void aboutX() throws Exception {
        start(); resolvers();
        System.out.println("frags at start " + a.getSupportFragmentManager().getFragments());
        int[] b = {R.id.aboutbtnsupport, R.id.aboutbtnbilling, R.id.aboutbtntos, R.id.aboutbtnprivacy, R.id.aboutbtnsite, R.id.aboutbtnrep};
        for (int id : b) {
            try {
            menu(R.id.about);
            dclick("About", id);
            System.out.println(a.getResources().getResourceEntryName(id) + " -> " + next() + " frags " + a.getSupportFragmentManager().getFragments());
            } catch (Throwable t) { t.printStackTrace(System.out); }
        }
        try { menu(R.id.share); dclick("Share", R.id.shareyoutube); System.out.println("youtube -> " + next()); menu(R.id.share); dclick("Share", R.id.sharesite); System.out.println("site -> " + next()); } catch (Throwable t) { t.printStackTrace(System.out); }
        try {
            menu(R.id.settings);
            android.app.Dialog d = dlg("Settings");
            ((android.widget.CheckBox) d.findViewById(R.id.settingshowbin)).setChecked(false);
            dclick("Settings", R.id.setbtnok);
            System.out.println("recycle " + a.findViewById(R.id.recycle).getVisibility() + " pref " + a.canvasPrefs.prefs.getBoolean("ShowRecycleBin", true));
            menu(R.id.settings);
            dclick("Settings", R.id.settingsnotify);
            System.out.println("notify -> " + next());
        } catch (Throwable t) { t.printStackTrace(System.out); }
    }
    @Test
    public void tutorialX() throws Exception {
        start();
        System.out.println("frags at start " + a.getSupportFragmentManager().getFragments());
        try {
            menu(R.id.about);
            dclick("About", R.id.showtutorial);
            System.out.println("exit vis " + a.findViewById(R.id.exit).getVisibility() + " frags " + a.getSupportFragmentManager().getFragments());
            for (int i = 0; i < 80 && a.findViewById(R.id.exit).getVisibility() == View.VISIBLE; i++) { ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS); }
            System.out.println("exit vis after " + a.findViewById(R.id.exit).getVisibility() + " iter " + a.tutorialIterator + " pref " + a.canvasPrefs.prefs.getBoolean("ShowTutorial", true));
        } catch (Throwable t) { t.printStackTrace(System.out); }
    }
    @Test
    public void recreateX() throws Exception {
        org.robolectric.android.controller.ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        a = c.get(); ShadowLooper.idleMainLooper();
        try {
            click(R.id.curtool); click(R.id.paintroller);
            touch(MotionEvent.ACTION_DOWN, 150, 200); touch(MotionEvent.ACTION_UP, 150, 200);
            System.out.println("drawn px " + Integer.toHexString(px(150, 200)));
            click(R.id.curtool); click(R.id.spraycan);
            c.recreate(); a = c.get(); ShadowLooper.idleMainLooper();
            System.out.println("after recreate px " + Integer.toHexString(px(150, 200)) + " tool " + a.curToolId + " spray " + R.id.spraycan + " tools " + a.canvasView.tools);
            click(R.id.menu);
            System.out.println("menu " + a.findViewById(R.id.menuscroll).getVisibility());
            a.onBackPressed(); ShadowLooper.idleMainLooper();
            System.out.println("after back menu " + a.findViewById(R.id.menuscroll).getVisibility() + " finishing " + a.isFinishing());
        } catch (Throwable t) { t.printStackTrace(System.out); }
    }
    @Test
    public void files2X() throws Exception {
        start(); if (true) return;

        for (String act : new String[]{android.content.Intent.ACTION_PICK, android.content.Intent.ACTION_SEND, android.content.Intent.ACTION_VIEW, android.content.Intent.ACTION_SENDTO}) {
            android.content.ComponentName cn = new android.content.ComponentName("other.app", "other.app." + act);
            org.robolectric.Shadows.shadowOf(a.getPackageManager()).addActivityIfNotPresent(cn);
            android.content.IntentFilter f = new android.content.IntentFilter(act); f.addCategory(android.content.Intent.CATEGORY_DEFAULT);
            try { f.addDataType("image/*"); } catch (Exception e) {}
            org.robolectric.Shadows.shadowOf(a.getPackageManager()).addIntentFilterForActivity(cn, f);
        }
        org.robolectric.Shadows.shadowOf(a.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        try {
        click(R.id.curtool); click(R.id.paintroller);
        touch(MotionEvent.ACTION_DOWN, 150, 200); touch(MotionEvent.ACTION_UP, 150, 200);
        System.out.println("drawn px " + Integer.toHexString(px(150, 200)));
        menu(R.id.savefile);
        android.app.Dialog d = dlg("savefile");
        ((android.widget.TextView) d.findViewById(R.id.filename)).setText("mine");
        dclick("savefile", R.id.savebtnok);
        android.graphics.Bitmap saved = android.graphics.BitmapFactory.decodeStream(a.openFileInput("mine.png"));
        System.out.println("saved " + saved.getWidth() + "x" + saved.getHeight() + " px " + Integer.toHexString(saved.getPixel(10, 10)));
        click(R.id.recycle);
        System.out.println("cleared px " + Integer.toHexString(px(150, 200)));
        menu(R.id.savefile);
        d = dlg("savefile");
        ((android.widget.TextView) d.findViewById(R.id.filename)).setText("mine");
        dclick("savefile", R.id.savebtnok);
        confirm(8);
        saved = android.graphics.BitmapFactory.decodeStream(a.openFileInput("mine.png"));
        System.out.println("overwritten px " + Integer.toHexString(saved.getPixel(10, 10)));
        menu(R.id.savefile);
        d = dlg("savefile");
        ((android.widget.TextView) d.findViewById(R.id.filename)).setText("gal");
        dclick("savefile", R.id.savebtngallery);
        android.database.Cursor c = a.getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        System.out.println("gallery cursor " + (c == null ? "null" : c.getCount()));
        } catch (Throwable t) { t.printStackTrace(System.out); }
        try {
        menu(R.id.openfile);
        dclick("openfile", R.id.openfileopen);
        System.out.println("after open px " + Integer.toHexString(px(150, 200)));
        menu(R.id.openfile);
        dclick("openfile", R.id.openfiledelete);
        confirm(10);
        System.out.println("files " + java.util.Arrays.toString(a.fileList()));
        } catch (Throwable t) { t.printStackTrace(System.out); }
        try {
        menu(R.id.openfile);
        dclick("openfile", R.id.openfilegallery);
        android.content.Intent i = org.robolectric.Shadows.shadowOf(a).getNextStartedActivityForResult().intent;
        System.out.println("gallery intent " + i);
        java.io.File img = new java.io.File(a.getCacheDir(), "pick.png");
        Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888); red.eraseColor(Color.RED);
        try (java.io.FileOutputStream o = new java.io.FileOutputStream(img)) { red.compress(Bitmap.CompressFormat.PNG, 100, o); }
        org.robolectric.Shadows.shadowOf(a).receiveResult(i, android.app.Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(img)));
        ShadowLooper.idleMainLooper();
        System.out.println("picked front " + a.canvasView.getFrontWidth() + "x" + a.canvasView.getFrontHeight() + " px " + Integer.toHexString(px(160, 210)));
        } catch (Throwable t) { t.printStackTrace(System.out); }
        try {
        menu(R.id.share);
        dclick("Share", R.id.sharedrawing);
        System.out.println("share intent " + org.robolectric.Shadows.shadowOf(a).getNextStartedActivity());
        } catch (Throwable t) { t.printStackTrace(System.out); }
    }
}
