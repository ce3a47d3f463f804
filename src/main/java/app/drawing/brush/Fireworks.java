/*
 * Runs a tool whose items are firework bursts. Each touch-down inside the drawing area gives the
 * brush a random colour and adds one Burst, built from the brush, the world point, the stroke
 * width and three decoded bitmaps. When the tool is saved, the item list is also written to a side
 * file through the host activity's ServiceCallbacks. A tool rebuilt from a Parcel only marks
 * itself for restore. attachContext then reads that side file, calls applyRandom and hands the
 * bitmaps to every burst, so it must run before the restored tool draws or takes touches.
 */
package app.drawing.brush;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Parcel;
import android.view.MotionEvent;

import app.drawing.BlurPaint;
import app.drawing.DrawTool;
import app.drawing.ServiceCallbacks;

import com.jallelio.drawportal.R;

import java.util.ArrayList;

public class Fireworks extends ItemListTool {

	public static final Creator<Fireworks> CREATOR = new Creator<Fireworks>() {
		@Override
		public Fireworks createFromParcel(Parcel source) {
			return new Fireworks(source);
		}

		@Override
		public Fireworks[] newArray(int size) {
			return new Fireworks[size];
		}
	};
	public Bitmap starBitmap, shellBitmap, boomBitmap;
	public boolean needsRestore = false;

	public Fireworks(BlurPaint tool) {
		super(tool,5);
	}

	@Override
	public int getToolSerial() {
		return 22;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// The side file is written only while a live activity is attached; without one, only the
		// superclass data goes into dest.
		if(contextRef == null) return;
		Activity ctx = (Activity) contextRef.get();
		if(ctx == null) return;
		// A separate Parcel is used so the burst list can be stored through the activity, which
		// must implement ServiceCallbacks or the cast throws.
		Parcel p = Parcel.obtain();
		// The count comes first because attachContext reads exactly this many Bursts back, each
		// through Burst(Parcel), in this order.
		p.writeInt(items.size());
		// The raw double cast views the item list as Bursts; a non-Burst item would throw
		// ClassCastException here.
		for(Burst f : (ArrayList<Burst>) (ArrayList) items) {
			f.writeToParcel(p, flags);
		}
		ServiceCallbacks dsc = (ServiceCallbacks) ctx;
		dsc.writeParcelData(p, "fireworksdata.fil");
		p.recycle();
	}

	public Fireworks(Parcel in) {
		super(in);
		items = (ArrayList) in.createTypedArrayList(Burst.CREATOR);
		// No context exists yet, so reading the side file is deferred until attachContext sees
		// this flag.
		needsRestore = true;
	}

	@Override
	public void init() {
		brush.setStrokeCap(Paint.Cap.ROUND);
		brush.setStyle(Paint.Style.STROKE);
		brush.setStrokeJoin(Paint.Join.ROUND);
		brush.setAntiAlias(true);
	}

	@Override
	public void clearHistory() {
		super.clearHistory();
		if(starBitmap != null) starBitmap.recycle();
		if(shellBitmap != null) shellBitmap.recycle();
		if(boomBitmap != null) boomBitmap.recycle();
		// Nulling the fields after recycling lets a later clearHistory or null check skip the
		// already-recycled bitmaps.
		starBitmap = null;
		shellBitmap = null;
		boomBitmap = null;
	}

	@Override
	public void attachContext(Context context) {
		super.attachContext(context);
		starBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.staricon);
		boomBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.boom);
		shellBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.fireworkshell);
		if(needsRestore) {
			Parcel p = null;
			if(contextRef != null) {
				Activity ctx = (Activity) contextRef.get();
				if(ctx != null) {
					ServiceCallbacks dsc = (ServiceCallbacks) ctx;
					p = dsc.readParcel("fireworksdata.fil");
				}
			}
			// If the side file cannot be read, items keep whatever the Parcel constructor loaded,
			// but applyRandom still runs.
			if(p != null) {
				int count = p.readInt();
				items = new ArrayList<>(count);
				for(int i = 0; i < count; i++) {
					items.add(new Burst(p));
				}
				p.recycle();
			}
			applyRandom();
			needsRestore = false;
		}
		// Every item, restored or already present, is pointed at the bitmaps just decoded for this
		// context.
		for(DrawTool t : items) {
			Burst f = (Burst)t;
			f.centerStamp.setBitmap(shellBitmap);
			f.pulseStamp.setBitmap(boomBitmap);
			f.rayStamp.setBitmap(starBitmap);
		}
		refreshItems();
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		if(!active) return false;
		switch(event.getActionMasked()) {
			// Only ACTION_DOWN is handled; moves, ups and touches outside the area fall through
			// and return false.
			case MotionEvent.ACTION_DOWN: cursorX = event.getX(); cursorY = event.getY();
				PointF scaledpt = listener.screenToWorld(cursorX, cursorY);
				if(listener.containsPoint(scaledpt)) {
					brush.randomizeColor();
					Burst newBurst = new Burst(brush, scaledpt, (int)brush.getStrokeWidth(), random, starBitmap, boomBitmap, shellBitmap);
					items.add(newBurst);
					// Setting dirty and pending tells the caller the tool has new content to
					// process and draw.
					dirty = true;
					pending = true;
					return true;
				}
				break;
		}
		return false;
	}

}
