/*
 * Defines the tool group for the ids easydraw, easyfill and easydrawwithfill: findItem creates a
 * new tool for whichever of them is selected in the inherited value field, and reset() registers
 * an icon for each of the same three ids. A fresh tool object is built on every call, so no tool
 * instance is shared between calls.
 */
package app.pack;

import android.os.Parcel;

import app.drawing.BlurPaint;
import app.drawing.DrawTool2;
import app.drawing.SessionState;
import app.drawing.brush.EasyDrawBrush;
import app.drawing.brush.FillStrokeTool;
import app.drawing.brush.OutlineTool;

import com.jallelio.drawportal.R;

public class MagicFingersPack extends SessionState {

    public static final Creator<MagicFingersPack> CREATOR = new Creator(){

        public MagicFingersPack createFromParcel(Parcel source) {
            return new MagicFingersPack(source);
        }

        public MagicFingersPack[] newArray(int size) {
            return new MagicFingersPack[size];
        }
    };

    @Override
    public int getCapacity() {
        return R.id.magicfingersscroll;
    }

    @Override
    public int getLimit() {
        return R.id.magicfingers;
    }

    @Override
    public int getCount() {
        return R.id.magicfingerslayout;
    }

    @Override
    public int getOffset() {
        return R.string.magicfingers;
    }

    public MagicFingersPack(){

        super(R.id.easydraw);
    }

    @Override
    public DrawTool2 findItem(BlurPaint paint) {

        // Note the pairing: easyfill yields an OutlineTool and easydrawwithfill a FillStrokeTool;
        // any other id returns null.
        switch (value){

            case R.id.easydraw: return new EasyDrawBrush(paint);
            case R.id.easyfill: return new OutlineTool(paint);
            case R.id.easydrawwithfill: return new FillStrokeTool(paint);
        }

        return null;
    }

    @Override
    public void reset(){

        cache.put(R.id.easydraw, R.drawable.easydraw);
        cache.put(R.id.easyfill, R.drawable.easyfill);
        cache.put(R.id.easydrawwithfill, R.drawable.easydrawfill);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds just one int, the selected id.
        dest.writeInt(value);
    }

    public MagicFingersPack(Parcel src) {
        super(src);
    }
}
