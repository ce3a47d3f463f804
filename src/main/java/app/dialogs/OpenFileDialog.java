/*
 * Lets the user pick a saved drawing from the app's private files. It lists every private file
 * whose name contains ".png", shows a scaled preview of the selected one, and forwards open,
 * delete, gallery or cancel choices to the host activity through OpenListener. Spinner selection
 * drives loadPreview and turns the Open and Delete buttons on. Open and Gallery dismiss the
 * dialog, while Delete leaves it showing. The Cancel button, the back key and a touch outside all
 * end up in onCancel.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.jallelio.drawportal.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class OpenFileDialog extends AppCompatDialogFragment {

    //views
    public Spinner spinner;
    public ImageView previewImage;
    public Button openButton;
    public Button cancelButton;
    public Button galleryButton;
    public Button deleteButton;

    //fields
    public ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.openfiledialog, container);
        return view;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState)
    {
        //title
        String title = getArguments().getString("title", "Open drawing");
        getDialog().setTitle(title);
        // With both settings on, the back key and touches outside cancel the dialog, which runs
        // onCancel below.
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        //picture
        previewImage = (ImageView)rootView.findViewById(R.id.openfilepic);

        //get list of saved drawings
        spinner = (Spinner)rootView.findViewById(R.id.openspinner);

        ArrayList<String> pngList;
        String[] fileNames = getActivity().fileList();
        // The capacity of 10 is only an initial size; the list grows with as many matches as there
        // are.
        pngList = new ArrayList<String>(10);
        for (String fileName : fileNames)
        {
            // Matches ".png" anywhere in the name and cuts at its last occurrence. For example,
            // "sketch.png" gives extPos 6 and the short name "sketch".
            if (fileName.contains(".png"))
            {
                //remove extension
                int extPos = fileName.lastIndexOf(".png");
                // The spinner shows names without the extension, so loadPreview and the listener
                // callbacks must add ".png" back where a real file name is needed.
                String shortName = fileName.substring(0, extPos);

                //add to list
                pngList.add(shortName);
            }
        }

        //buttons
        openButton = (Button)rootView.findViewById(R.id.openfileopen);
        galleryButton = (Button)rootView.findViewById(R.id.openfilegallery);
        cancelButton = (Button)rootView.findViewById(R.id.openfilecancel);
        deleteButton = (Button)rootView.findViewById(R.id.openfiledelete);
        // Both stay disabled until onItemSelected fires, so their handlers run only after
        // something has been selected.
        openButton.setEnabled(false);
        deleteButton.setEnabled(false);

        // Creating adapter for spinner
        adapter = new ArrayAdapter<String>(getDialog().getContext(), android.R.layout.simple_list_item_1, pngList);
        // The adapter lists the short names in the order fileList() returned them; position N in
        // the spinner is pngList entry N.
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //load image
                loadPreview(position);
                // Selection loads the preview first and only then enables the buttons that act on
                // the selected name.
                openButton.setEnabled(true);
                deleteButton.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Clears the preview and turns the buttons off again, so Open and Delete cannot
                // act on a stale selection.
                previewImage.setImageBitmap(null);
                openButton.setEnabled(false);
                deleteButton.setEnabled(false);
            }
        });


        //listeners
        deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The name passed on is the short name without ".png". This handler neither
                // dismisses the dialog nor removes the entry from the adapter.
                String name =  spinner.getSelectedItem().toString();
                OpenListener listener = (OpenListener)getActivity();
                if (listener != null)
                {
                    listener.onDelete(name);
                }
            }
        });
        openButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                OpenListener listener = (OpenListener)getActivity();
                if (listener != null)
                {
                    // Passes the short name without the extension, then dismisses whether or not a
                    // listener was present.
                    listener.onOpen(spinner.getSelectedItem().toString());
                }
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Uses cancel() rather than dismiss(), so onCancel runs and the host receives
                // onOpenCancelled exactly as it would for the back key.
                getDialog().cancel();
            }
        });
        galleryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                OpenListener listener = (OpenListener)getActivity();
                if (listener != null)
                {
                    listener.onGallery();
                }
                dismiss();
            }
        });

        //to hide keyboard
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }


    @Override
    public void onCancel(DialogInterface dialog)
    {
        // A single path for every cancellation (button, back key, outside touch), and the only
        // place onOpenCancelled is sent.
        OpenListener listener = (OpenListener)getActivity();
        if (listener != null)
        {
            listener.onOpenCancelled();
        }
    }

    /**
     * Opens "<short name>.png" from private storage for the given adapter position, decodes it and
     * scales it to the preview's width while keeping the aspect ratio. For example, a 600x400
     * bitmap in a 300-pixel-wide view gives a ratio of 0.5 and a 300x200 preview.
     */
    public final void loadPreview(int position)
    {
        //load bitmap
        if (adapter.getCount() == 0)
        {
            // With an empty adapter there is nothing at any position, so the method returns and
            // the preview is left as it is.
            return;
        }
        FileInputStream nextFis;
        try
        {
            String name = adapter.getItem(position) +".png";
            nextFis =  getActivity().openFileInput(name);
            Bitmap bmp = BitmapFactory.decodeStream(nextFis);
            if (bmp != null)
            {
                //scale to fit on screen
                int imageWidth = previewImage.getWidth();
                // Before layout the view width can be 0, so 150 pixels is used instead. A 600x400
                // bitmap then previews at 150x100.
                if (imageWidth <= 0)
                {
                    imageWidth = 150;
                }
                // The height comes from the same ratio as the width and is truncated to an int, so
                // a 3x2 bitmap scaled to width 2 gets a height of 1.
                float ratio = ((float)imageWidth / (float)bmp.getWidth());
                int imageHeight = (int)((float)bmp.getHeight() * ratio);

                Bitmap scaled = Bitmap.createScaledBitmap(bmp, imageWidth, imageHeight, false);

                //set
                previewImage.setImageBitmap(scaled);
                // createScaledBitmap can return the source bitmap itself when no resizing is
                // needed, so the original is recycled only when a separate copy is being
                // displayed.
                if (scaled != bmp)
                    bmp.recycle();
            }
            else
            {
                // A file that opens but does not decode leaves the preview blank rather than
                // showing the previous drawing.
                c.c.e.o.d_2.b().c("DialogOpenFile - failed to decode bitmap: " + name);
                previewImage.setImageBitmap(null);
            }
            // Reached on both the decoded and the undecodable path; an exception thrown earlier
            // skips this close and goes to the catch block.
            nextFis.close();

        }
        catch (IOException e)
        {
            // Covers failures to open or to close the file. The preview is cleared and the error
            // is also written to the Android log.
            c.c.e.o.d_2.b().c("DialogOpenFile - failed to open file: " + e);
            previewImage.setImageBitmap(null);
            Log.e("OpenFileDialog", "IO ERROR: " + e);
        }
    }

    public static interface OpenListener
    {
        public void onDelete(String fileName);
        public void onOpen(String fileName);
        public void onOpenCancelled();
        public void onGallery();
    }
}
