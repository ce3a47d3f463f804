/*
 * Launches MainActivity with a launcher intent and idles the main looper. It then renders the
 * window, and every dialog fragment that has a live dialog, to PNG files. It also prints their
 * visible views as an indented tree. start drives the run, save draws a view into a bitmap and
 * writes it, and print walks the hierarchy depth first.
 */
package com.jallelio.drawportal;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric, its host here, as a launcher would: MainActivity through onCreate, onStart and
 * onResume with the launcher's intent. Saves the window as target/screen.png (and each dialog shown as
 * target/dialog-TAG.png) and prints the views shown. Run: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView().getRootView();
        save(root, "screen.png");
        System.out.println("== Shown on the drawing screen ==");
        print(root, 0);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Plain fragments, and dialog fragments without a dialog, are skipped.
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                Dialog dialog = ((DialogFragment) f).getDialog();
                System.out.println("== Dialog " + f.getTag() + " ==");
                View dialogRoot = dialog.getWindow().getDecorView().getRootView();
                save(dialogRoot, "dialog-" + f.getTag() + ".png");
                print(dialogRoot, 0);
            }
        }
    }

    static void print(View view, int depth) {
        // Returning here skips a hidden view's whole subtree, since its children are never
        // visited.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only positive ids are looked up; View.NO_ID is -1.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        // A view is printed only if it has an id or is a TextView, but its children are walked
        // either way, indented two spaces per level.
        if (!id.isEmpty() || view instanceof TextView) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println("  ".repeat(depth) + view.getClass().getSimpleName() + " " + id + text
                    + " [" + view.getLeft() + "," + view.getTop() + " " + view.getWidth() + "x" + view.getHeight() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), depth + 1);
        }
    }

    static void save(View root, String name) throws Exception {
        int w = root.getWidth(), h = root.getHeight();
        // A view not yet laid out has no size, and Bitmap.createBitmap rejects a zero width or
        // height, so nothing is saved.
        if (w <= 0 || h <= 0) return;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Files go to the directory named by the screenshot.dir system property, or to target by
        // default.
        File out = new File(System.getProperty("screenshot.dir", "target"), name);
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 is ignored; try-with-resources closes the
            // stream.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }
}
