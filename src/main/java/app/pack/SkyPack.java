/*
 * Defines the sky tool group of six weather ids. findItem builds a new tool for the id selected in
 * the inherited value field, most with a dedicated brush class and the moon as a StampBrush over
 * R.drawable.skymoon; any other id gives null. reset() registers one icon per id, and the parcel
 * carries only the selected id.
 */
package app.pack;

import android.os.Parcel;

import app.drawing.BlurPaint;
import app.drawing.DrawTool2;
import app.drawing.SessionState;
import app.drawing.brush.BubbleBrush;
import app.drawing.brush.CloudsBrush;
import app.drawing.brush.GlowBrush;
import app.drawing.brush.SmokeBrush;
import app.drawing.brush.StampBrush;
import app.drawing.brush.TreeBrush;

import com.jallelio.drawportal.R;

public class SkyPack extends SessionState {

    public static final Creator<SkyPack> CREATOR = new Creator(){

        public SkyPack createFromParcel(Parcel source) {
            return new SkyPack(source);
        }

        public SkyPack[] newArray(int size) {
            return new SkyPack[size];
        }
    };

    @Override
    public int getCapacity() {
        return R.id.skyscroll;
    }

    @Override
    public int getLimit() {
        return R.id.skypack;
    }

    @Override
    public int getCount() {
        return R.id.skylayout;
    }

    @Override
    public int getOffset() {
        return R.string.packname_sky1;
    }

    public SkyPack(){

        super(R.id.clouds);
    }

    @Override
    public DrawTool2 findItem(BlurPaint paint) {

        // The brush classes are chosen by the code, not by the id names: rain draws with
        // SmokeBrush, snow with BubbleBrush and lightning with TreeBrush.
        switch (value){

            case R.id.clouds: return new CloudsBrush(paint);
            case R.id.sun: return new GlowBrush(paint);
            case R.id.moon: return new StampBrush(paint, R.drawable.skymoon, 1, 2, 6.f);
            case R.id.rain: return new SmokeBrush(paint);
            case R.id.snow: return new BubbleBrush(paint);
            case R.id.lightning: return new TreeBrush(paint);
        }
        return null;
    }

    @Override
    public void reset(){

        cache.put(R.id.sun, R.drawable.sun);
        // Only the moon has a separate icon drawable, distinct from the stamp drawable used in
        // findItem.
        cache.put(R.id.moon, R.drawable.skymoonicon);
        cache.put(R.id.clouds, R.drawable.clouds);
        cache.put(R.id.rain, R.drawable.rain);
        cache.put(R.id.lightning, R.drawable.lightning);
        cache.put(R.id.snow, R.drawable.snow);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value);
    }

    public SkyPack(Parcel src) {
        super(src);
    }
}
