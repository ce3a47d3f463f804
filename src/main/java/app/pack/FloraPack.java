/*
 * Defines the flora tool group: findItem maps the id selected in the inherited value field to a
 * new brush for grass, flowers, trees or mushroom, and reset() registers one icon drawable per id.
 * Unlike the clipart group it keeps no drawable map, so findItem works whether or not reset() has
 * run.
 */
package app.pack;

import android.os.Parcel;

import app.drawing.BlurPaint;
import app.drawing.DrawTool2;
import app.drawing.SessionState;
import app.drawing.brush.Blossom;
import app.drawing.brush.FlowerBrush;
import app.drawing.brush.SprayBrush;
import app.drawing.brush.TreeTool;

import com.jallelio.drawportal.R;

public class FloraPack extends SessionState {

    public static final Creator<FloraPack> CREATOR = new Creator(){

        public FloraPack createFromParcel(Parcel source) {
            return new FloraPack(source);
        }

        public FloraPack[] newArray(int size) {
            return new FloraPack[size];
        }
    };

    @Override
    public int getLimit() {
        return R.id.florapack;
    }

    @Override
    public int getCapacity() {
        return R.id.floralayout;
    }

    @Override
    public int getCount() {
        return R.id.floralayout;
    }

    @Override
    public int getOffset() {
        return R.string.packname_flora1;
    }

    public FloraPack(){

        super(R.id.grass);
    }

    @Override
    public DrawTool2 findItem(BlurPaint paint) {

        // Any id outside these four cases falls through to a null result, so callers get no tool
        // for it.
        switch (value){
            case R.id.grass: return new SprayBrush(paint);
            case R.id.flowers: return new FlowerBrush(paint);
            case R.id.trees: return new TreeTool(paint);
            case R.id.mushroom: return new Blossom(paint);
        }
        return null;
    }

    @Override
    public void reset(){

        cache.put(R.id.trees, R.drawable.tree);
        cache.put(R.id.grass, R.drawable.grass);
        cache.put(R.id.flowers, R.drawable.flower);
        cache.put(R.id.mushroom, R.drawable.mushroom);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the selected id is persisted; the icon entries come from reset().
        dest.writeInt(value);
    }

    public FloraPack(Parcel src) {
        super(src);
    }
}
