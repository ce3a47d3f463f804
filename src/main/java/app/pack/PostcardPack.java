/*
 * Defines the postcard tool group: findItem turns the id selected in the inherited value field
 * into a StampBrush over one of four drawables, using the five-argument constructor whose extra
 * values differ per tool. reset() registers icons for five ids, including sendpostcard, which has
 * no case in findItem.
 */
package app.pack;

import android.os.Parcel;

import app.drawing.BlurPaint;
import app.drawing.DrawTool2;
import app.drawing.SessionState;
import app.drawing.brush.StampBrush;

import com.jallelio.drawportal.R;

public class PostcardPack extends SessionState {

    public static final Creator<PostcardPack> CREATOR = new Creator(){

        public PostcardPack createFromParcel(Parcel source) {
            return new PostcardPack(source);
        }

        public PostcardPack[] newArray(int size) {
            return new PostcardPack[size];
        }
    };

    @Override
    public int getCapacity() {
        return R.id.postcardlayout;
    }

    @Override
    public int getLimit() {
        return R.id.postcardpack;
    }

    @Override
    public int getCount() {
        return R.id.postcardlayout;
    }

    @Override
    public int getOffset() {
        return R.string.packname_postcard;
    }

    public PostcardPack(){

        super(R.id.postcardbody);
    }

    @Override
    public DrawTool2 findItem(BlurPaint paint) {

        // Selecting sendpostcard, or any id not listed, falls through to a null result, since only
        // these four ids build a tool.
        switch (value){

            // The body stamp uses different int and float arguments from the three small marks;
            // postage also uses a smaller float than poststamp and airmark.
            case R.id.postcardbody: return new StampBrush(paint, R.drawable.postcardbody, 1, 2, 24.f);
            case R.id.poststamp: return new StampBrush(paint, R.drawable.officestamp, 5, 1, 12.f);
            case R.id.airmark: return new StampBrush(paint, R.drawable.airmark, 5, 1, 12.f);
            case R.id.postage: return new StampBrush(paint, R.drawable.postage, 5, 1, 6.f);
        }

        return null;
    }

    @Override
    public void reset(){

        cache.put(R.id.sendpostcard, R.drawable.sendicon);
        cache.put(R.id.postcardbody, R.drawable.postcardbodyicon);
        cache.put(R.id.poststamp, R.drawable.officestampicon);
        cache.put(R.id.postage, R.drawable.postageicon);
        cache.put(R.id.airmark, R.drawable.airmarkicon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value);
    }

    public PostcardPack(Parcel src) {
        super(src);
    }
}
