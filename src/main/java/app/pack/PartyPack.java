/*
 * Defines the party tool group of ten ids. findItem builds a new tool for the id selected in the
 * inherited value field: six ids get dedicated brush classes, and giftbox, prophat, jokerhat and
 * clownwig each get a StampBrush over their own drawable. reset() registers the icon for every one
 * of the ten ids, and only the selected id travels through a parcel.
 */
package app.pack;

import android.os.Parcel;

import app.drawing.BlurPaint;
import app.drawing.DrawTool2;
import app.drawing.SessionState;
import app.drawing.brush.BurstBrush;
import app.drawing.brush.CakeStamp;
import app.drawing.brush.DropBrush;
import app.drawing.brush.Fireworks;
import app.drawing.brush.FlowerBrush2;
import app.drawing.brush.SprayTool;
import app.drawing.brush.StampBrush;

import com.jallelio.drawportal.R;

public class PartyPack extends SessionState {

    public static final Creator<PartyPack> CREATOR = new Creator(){

        public PartyPack createFromParcel(Parcel source) {
            return new PartyPack(source);
        }

        public PartyPack[] newArray(int size) {
            return new PartyPack[size];
        }
    };

    @Override
    public int getCapacity() {
        return R.id.partyscroll;
    }

    @Override
    public int getLimit() {
        return R.id.partypack;
    }

    @Override
    public int getCount() {
        return R.id.partylayout;
    }

    @Override
    public int getOffset() {
        return R.string.packname_party1;
    }

    public PartyPack(){

        super(R.id.balloons);
    }

    @Override
    public DrawTool2 findItem(BlurPaint paint) {

        switch (value){

            case R.id.balloons: return new DropBrush(paint);
            case R.id.fireworks: return new Fireworks(paint);
            case R.id.confetti: return new BurstBrush(paint);
            case R.id.sparkler: return new FlowerBrush2(paint);
            case R.id.bubbles: return new SprayTool(paint);
            case R.id.cake: return new CakeStamp(paint);
            // The four stamp tools share one StampBrush constructor and differ only in the
            // drawable; for example, selecting R.id.prophat stamps R.drawable.prophat.
            case R.id.giftbox: return new StampBrush(paint, R.drawable.giftbox, 5);
            case R.id.prophat: return new StampBrush(paint, R.drawable.prophat, 5);
            case R.id.jokerhat: return new StampBrush(paint, R.drawable.jokerhat, 5);
            case R.id.clownwig: return new StampBrush(paint, R.drawable.clownwig, 5);
        }

        // Reached only for an id outside the ten cases.
        return null;
    }

    @Override
    public void reset(){

        cache.put(R.id.balloons, R.drawable.balloons);
        cache.put(R.id.cake, R.drawable.cakeicon);
        cache.put(R.id.fireworks, R.drawable.fireworks);
        cache.put(R.id.bubbles, R.drawable.bubbles);
        cache.put(R.id.confetti, R.drawable.confetti);
        // Stamp tools register a separate icon drawable here, while the stamp itself draws the
        // plain drawable from findItem, such as jokerhaticon versus jokerhat.
        cache.put(R.id.jokerhat, R.drawable.jokerhaticon);
        cache.put(R.id.prophat, R.drawable.prophaticon);
        cache.put(R.id.clownwig, R.drawable.clownwigicon);
        cache.put(R.id.giftbox, R.drawable.giftboxicon);
        cache.put(R.id.sparkler, R.drawable.sparkler);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Just the selected id is written.
        dest.writeInt(value);
    }

    public PartyPack(Parcel src) {
        super(src);
    }
}
