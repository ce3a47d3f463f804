/*
 * Defines the clipart tool group: each tool id maps to a full-size stamp drawable and to a
 * separate icon drawable, and findItem turns the id selected in the inherited value field into a
 * StampBrush. reset() fills both maps and must run before findItem, because drawables is null
 * until then. Only the selected id is written to a parcel, so a restored instance also needs
 * reset() before it can build a tool.
 */
package app.pack;

import android.os.Parcel;
import android.os.Parcelable;

import app.drawing.BlurPaint;
import app.drawing.DrawTool2;
import app.drawing.SessionState;
import app.drawing.brush.StampBrush;

import com.jallelio.drawportal.R;

import java.util.HashMap;
import java.util.Map;

public class ClipartPack extends SessionState {

    /**
     * Parcelable requires this static CREATOR; it rebuilds instances through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<ClipartPack> CREATOR = new Creator(){

        public ClipartPack createFromParcel(Parcel source) {
            return new ClipartPack(source);
        }

        public ClipartPack[] newArray(int size) {
            return new ClipartPack[size];
        }
    };

    @Override
    public int getLimit() {
        return R.id.clipartpack1;
    }

    @Override
    public int getCapacity() {
        return R.id.clipart1scroll;
    }

    @Override
    public int getCount() {
        return R.id.clipart1layout;
    }

    @Override
    public int getOffset() {
        return R.string.packname_clipart1;
    }

    /**
     * Tool id to stamp drawable, keyed by the same ids that get icons in reset(); null until
     * reset() runs.
     */
    public Map<Integer, Integer> drawables;

    public ClipartPack(){

        super(R.id.clipartheart);
    }

    @Override
    public DrawTool2 findItem(BlurPaint paint) {

        // For example, value equal to R.id.clipartfox yields R.drawable.fox; an id with no entry
        // yields null, and findItem then returns null instead of a tool.
        Integer rid = drawables.get(value);

        if (rid != null){

            return new StampBrush(paint, rid, 5);
        }

        return null;
    }

    @Override
    public void reset() {

        //associate active tools with drawables

        drawables = new HashMap<>();

        // The map was just replaced, so repeated resets start from an empty set; each of the 21
        // ids put here also gets an icon below.
        drawables.put(R.id.clipartheart, R.drawable.heartclip);

        drawables.put(R.id.clipartstar, R.drawable.starclip);

        drawables.put(R.id.clipartairplane, R.drawable.airplane);

        drawables.put(R.id.clipartbabyshark, R.drawable.babyshark);

        drawables.put(R.id.clipartbigsailboat, R.drawable.bigsailboat);

        drawables.put(R.id.clipartbmw, R.drawable.bmw);

        drawables.put(R.id.clipartcamper, R.drawable.camper);

        drawables.put(R.id.clipartdoggy, R.drawable.doggy);

        drawables.put(R.id.clipartdolphin, R.drawable.dolphin);

        drawables.put(R.id.clipartgoldfish, R.drawable.goldfish);

        drawables.put(R.id.clipartfox, R.drawable.fox);

        drawables.put(R.id.clipartgreentrain, R.drawable.greentrain);

        drawables.put(R.id.cliparthedgehog, R.drawable.hedgehog);

        drawables.put(R.id.clipartkitty, R.drawable.kitty);

        drawables.put(R.id.clipartlittlebear, R.drawable.littlebear);

        drawables.put(R.id.clipartowl, R.drawable.owl);

        drawables.put(R.id.clipartpirateboat, R.drawable.pirateboat);

        drawables.put(R.id.clipartracecar, R.drawable.racecar);

        drawables.put(R.id.clipartredplane, R.drawable.redplane);

        drawables.put(R.id.clipartshark, R.drawable.shark);

        drawables.put(R.id.clipartseagull, R.drawable.seagull);

        //associate tool icons

        cache.put(R.id.clipartheart, R.drawable.heartclipicon);

        cache.put(R.id.clipartstar, R.drawable.starclipicon);

        cache.put(R.id.clipartairplane, R.drawable.airplaneicon);

        cache.put(R.id.clipartbabyshark, R.drawable.babysharkicon);

        cache.put(R.id.clipartbigsailboat, R.drawable.bigsailboaticon);

        cache.put(R.id.clipartbmw, R.drawable.bmwicon);

        cache.put(R.id.clipartcamper, R.drawable.campericon);

        cache.put(R.id.clipartdoggy, R.drawable.doggyicon);

        cache.put(R.id.clipartdolphin, R.drawable.dolphinicon);

        cache.put(R.id.clipartgoldfish, R.drawable.goldfishicon);

        cache.put(R.id.clipartfox, R.drawable.foxicon);

        cache.put(R.id.clipartgreentrain, R.drawable.greentrainicon);

        cache.put(R.id.cliparthedgehog, R.drawable.hedgehogicon);

        cache.put(R.id.clipartkitty, R.drawable.kittyicon);

        cache.put(R.id.clipartlittlebear, R.drawable.littlebearicon);

        cache.put(R.id.clipartowl, R.drawable.owlicon);

        cache.put(R.id.clipartpirateboat, R.drawable.pirateboaticon);

        cache.put(R.id.clipartracecar, R.drawable.racecaricon);

        cache.put(R.id.clipartredplane, R.drawable.redplaneicon);

        cache.put(R.id.clipartshark, R.drawable.sharkicon);

        cache.put(R.id.clipartseagull, R.drawable.seagullicon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the selected tool id is saved; the drawables map is not, and comes back only
        // through reset().
        dest.writeInt(value);
    }

    /**
     * Reading the parcel is left to the SessionState(Parcel) constructor; drawables is not set
     * here.
     */
    public ClipartPack(Parcel src) {
        super(src);
    }
}
