/*
 * Lists the purchasable items passed as a serialized "items" list in the arguments, and shows the
 * selected item's animated picture and description. The product id of the chosen item is reported
 * to the host activity through PurchaseListener. The Cancel button, the back key and an outside
 * touch all cancel the dialog without any callback, because onCancel is not overridden.
 */
package app.dialogs;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.jallelio.drawportal.R;

import java.io.Serializable;
import java.util.ArrayList;

public class PurchaseDialog extends AppCompatDialogFragment {

    //views
    public TextView titleLabel;
    public Spinner itemSpinner;
    public ImageView picture;
    public TextView descriptionView;
    public Button buyButton;
    public Button cancelButton;

    //fields
    public ArrayAdapter<PurchaseItem> adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.purchasedialog, container);
        return view;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState)
    {
        //title
        String title = getArguments().getString("title", "Purchase");
        // The "items" value must be an ArrayList of PurchaseItem; the cast is unchecked, so a
        // wrong element type only fails when an element is used.
        ArrayList<PurchaseItem> items = (ArrayList<PurchaseItem>)getArguments().getSerializable("items");
        getDialog().setTitle(title);
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        //views
        titleLabel = (TextView)rootView.findViewById(R.id.purchaselabel);;
        itemSpinner = (Spinner)rootView.findViewById(R.id.purchasespinner);
        picture = (ImageView)rootView.findViewById(R.id.purchasepic);
        descriptionView = (TextView)rootView.findViewById(R.id.purchasedesc);
        buyButton = (Button)rootView.findViewById(R.id.purchasebtnbuy);
        cancelButton = (Button)rootView.findViewById(R.id.purchasebtncan);

        //set items
        if (!(items == null))
        {
            // Creating adapter for spinner
            adapter = new ArrayAdapter<PurchaseItem>(getDialog().getContext(), android.R.layout.simple_list_item_1, items);

            // When no items were passed, the spinner gets no adapter and the adapter field stays
            // null.
            itemSpinner.setAdapter(adapter);
        }
        // Each spinner row is labelled by PurchaseItem.toString, that is, the name followed by the
        // subtitle.
        itemSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //show item details
                PurchaseItem item = ((PurchaseItem)itemSpinner.getSelectedItem());
                // The item is read back from the spinner rather than by position, so this is
                // always the element currently shown as selected.
                if (item != null)
                {
                    int resId = item.imageResId;
                    // An imageResId of 0 means no image for the item; the picture then keeps
                    // whatever background it already had.
                    if (resId != 0)
                    {
                        picture.setBackgroundResource(item.imageResId);
                    }
                    // The cast requires the picture's current background to be an
                    // AnimationDrawable, whether it came from this item, an earlier item or the
                    // layout.
                    AnimationDrawable anim = (AnimationDrawable)picture.getBackground();
                    anim.start();
                    picture.setVisibility(View.VISIBLE);
                    descriptionView.setText(item.description);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                picture.setVisibility(View.GONE);
                descriptionView.setText("");
            }
        });

        //listeners
        buyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PurchaseListener listener = (PurchaseListener)getActivity();
                // Both the listener and a selection must be present to report a purchase. The
                // dialog is dismissed either way, so a Buy press with nothing selected just closes
                // it.
                if (listener != null && itemSpinner.getSelectedItem() != null)
                {
                    listener.onBuy(((PurchaseItem)itemSpinner.getSelectedItem()).productId);
                }
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancels the dialog rather than dismissing it. Since onCancel is not overridden
                // here, the host is not told.
                PurchaseDialog.this.getDialog().cancel();
            }
        });
    }

    public static interface PurchaseListener
    {
        public void onBuy(String productId);
    }

    /**
     * Serializable so a list of items can travel in the fragment's arguments Bundle under "items".
     */
    public static class PurchaseItem implements Serializable
    {
        public String productId;
        public String name;
        public String description;
        public String subtitle;
        public int imageResId;

        /**
         * imageResId is an Integer so callers can pass null; null is stored as 0, meaning no
         * image.
         */
        public PurchaseItem(String productId, String name, String description, String subtitle, Integer imageResId)
        {
            this.productId = productId;
            this.name = name;
            this.description = description;
            this.subtitle = subtitle;
            if (imageResId != null)
            {
                this.imageResId = imageResId;
            }
            else
            {
                this.imageResId = 0;
            }
        }

        @Override
        public String toString()
        {
            // Gives the spinner label. For example, name "Pack" and subtitle "(new)" give "Pack
            // (new)".
            return name + " " + subtitle;
        }
    }
}
