/*
 * Checks saving, opening, deleting and sharing drawings through the menu's dialogs. Results are
 * read back from the app's private files, from the media store, and from intents that Robolectric
 * records. Before each test both storage permissions are granted. fillCanvas lays a known black
 * fill, while saveAs and confirm drive the save dialog and the numbered confirm dialogs and then
 * idle the main looper, so the work is done before any assertion. savedPixel decodes a saved PNG
 * to inspect its content.
 */
package com.jallelio.drawportal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** Saving, opening, deleting and sharing drawings from the drawing screen's menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilesTest extends ScreenDriver {

    @Before
    public void allowStorage() {
        // Granted through the application's shadow before every test, so storage calls find both
        // read and write permission in place.
        Shadows.shadowOf(a.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        otherAppsInstalled(a);
    }

    void fillCanvas() {
        // A single paint-roller tap, which these tests expect to show as black at (10, 10) of a
        // saved file and at (150, 200) on screen.
        tool(R.id.paintroller);
        touch(MotionEvent.ACTION_DOWN, 150, 200);
        touch(MotionEvent.ACTION_UP, 150, 200);
        shot(); // the screen draws the pending fill into the drawing
    }

    /**
     * button selects savebtnok (a private file) or savebtngallery (the media store).
     */
    void saveAs(String name, int button) {
        menu(R.id.savefile);
        Dialog d = dialog("savefile");
        ((TextView) d.findViewById(R.id.filename)).setText(name);
        d.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The tag is "confirm" plus the code, so confirm(8) presses the positive button of the dialog
     * tagged confirm8.
     */
    void confirm(int code) {
        ((AlertDialog) dialog("confirm" + code)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    int savedPixel(String file) throws Exception {
        // Decodes the file from the app's private storage. An unreadable file makes decodeStream
        // return null, and the test then fails here.
        return BitmapFactory.decodeStream(a.openFileInput(file)).getPixel(10, 10);
    }

    @Test
    public void savedDrawingIsOverwrittenOnlyWhenConfirmedThenOpenedAndDeleted() throws Exception {
        fillCanvas();
        // The first save creates mine.png in the app's file list and holds the black fill.
        saveAs("mine", R.id.savebtnok);
        assertArrayEquals(new String[]{"mine.png"}, a.fileList());
        assertEquals(Color.BLACK, savedPixel("mine.png"));

        click(R.id.recycle);
        // Draws the cleared canvas into the drawing before it is saved, as fillCanvas does for the
        // fill.
        shot();
        // Saving under an existing name must leave the file unchanged until confirm8 is accepted.
        // Only then does the transparent, cleared drawing replace it.
        saveAs("mine", R.id.savebtnok);
        assertEquals(Color.BLACK, savedPixel("mine.png"));
        confirm(8);
        assertEquals(Color.TRANSPARENT, savedPixel("mine.png"));

        fillCanvas();
        saveAs("mine", R.id.savebtnok);
        confirm(8);
        click(R.id.recycle);
        // Clears the canvas first, so the black seen after opening can only come from the file.
        menu(R.id.openfile);
        dialog("openfile").findViewById(R.id.openfileopen).performClick();
        assertEquals(Color.BLACK, shot().getPixel(150, 200));

        menu(R.id.openfile);
        dialog("openfile").findViewById(R.id.openfiledelete).performClick();
        // Deleting goes through confirm10 and must leave no private files.
        confirm(10);
        assertEquals(0, a.fileList().length);
    }

    /** A drawing as wide as the preview is shown there as it is, and stays drawable. */
    @Test
    public void drawingAsWideAsThePreviewIsShown() throws Exception {
        // Writes a 150 × 100 PNG straight into private storage. Opening the file dialog must then
        // show it in the preview with a bitmap that has not been recycled.
        try (OutputStream out = a.openFileOutput("narrow.png", 0)) {
            Bitmap.createBitmap(150, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        menu(R.id.openfile);
        ImageView preview = dialog("openfile").findViewById(R.id.openfilepic);
        assertFalse(((BitmapDrawable) preview.getDrawable()).getBitmap().isRecycled());
    }

    @Test
    public void fileNameKeepsLettersAndDigitsAndIsNeededToSave() {
        menu(R.id.savefile);
        Dialog d = dialog("savefile");
        // With no name, save is disabled.
        assertFalse(d.findViewById(R.id.savebtnok).isEnabled());
        ((TextView) d.findViewById(R.id.filename)).setText("my file-2!");
        // Spaces, the hyphen and the exclamation mark are dropped, so "my file-2!" becomes
        // "myfile2". This enables both save buttons, and an empty name disables both again.
        assertEquals("myfile2", ((TextView) d.findViewById(R.id.filename)).getText().toString());
        assertTrue(d.findViewById(R.id.savebtnok).isEnabled() && d.findViewById(R.id.savebtngallery).isEnabled());
        ((TextView) d.findViewById(R.id.filename)).setText("");
        assertFalse(d.findViewById(R.id.savebtnok).isEnabled() || d.findViewById(R.id.savebtngallery).isEnabled());
    }

    @Test
    public void drawingSavedToTheGalleryIsListedThere() {
        fillCanvas();
        saveAs("galleryone", R.id.savebtngallery);
        // The media store must list exactly one image after a single gallery save. The cursor is
        // closed by try-with-resources.
        try (Cursor c = a.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void galleryImagePickedBecomesTheCanvas() throws Exception {
        menu(R.id.openfile);
        dialog("openfile").findViewById(R.id.openfilegallery).performClick();
        // Opening from the gallery must start an ACTION_PICK activity for a result.
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File file = new File(a.getCacheDir(), "picked.png");
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.fromFile(file);
        // Reads the 40 × 30 PNG the same way the host would, so the expected size is whatever that
        // call yields. The result is then delivered with the file's Uri.
        Bitmap asTheHostReadsIt = MediaStore.Images.Media.getBitmap(a.getContentResolver(), uri);
        Shadows.shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(asTheHostReadsIt.getWidth(), a.canvasView.getFrontWidth());
        assertEquals(asTheHostReadsIt.getHeight(), a.canvasView.getFrontHeight());
    }

    @Test
    public void shareSendsTheDrawingAsAnImage() {
        fillCanvas();
        menu(R.id.share);
        dialog("Share").findViewById(R.id.sharedrawing).performClick();
        ShadowActivity.IntentForResult chooser = Shadows.shadowOf(a).getNextStartedActivityForResult();
        assertEquals(11, chooser.requestCode);
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) instanceof Uri);
    }
}
