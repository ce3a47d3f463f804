package app.drawing;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Random;

/** A Paint that also stores a blur radius, a random colour flag and a transfer mode,
 * and can be written to and read from a Parcel. */
public class BlurPaint extends Paint implements Parcelable
{
	public static final Creator<BlurPaint> CREATOR = new Creator<BlurPaint>()
	{
		@Override
		public BlurPaint createFromParcel(Parcel in)
		{
			return new BlurPaint(in);
		}

		@Override
		public BlurPaint[] newArray(int size)
		{
			return new BlurPaint[size];
		}
	};

	public final Random random = new Random();

	public byte slot = 0;
	public float blurRadius = 0;
	public boolean blurOn = false;
	public boolean randomColorOn = false;
	public boolean xferOn = false;
	public PorterDuff.Mode xferMode = null;


	/** Puts a Paint into a parcel, starting with an int. */
	public static void writePaint(Paint p, Parcel out)
	{
		// int color 32 bits
		out.writeInt(p.getColor());
		// float strokeWidth 32 bits
		out.writeFloat(p.getStrokeWidth());
		// Cap 8 bits, Style 8 bits, Join 8 bits, Other = 8
		int a = (p.getStrokeCap().ordinal()) << 24;
		a |= (p.getStyle().ordinal()) << 16;
		a |= (p.getStrokeJoin().ordinal()) << 8;
		a |= (p.getFlags() & Paint.ANTI_ALIAS_FLAG) == 1 ? 1 : 0;
		out.writeInt(a);
	}

	public static Paint readPaint(Parcel in)
	{
		Paint p = new Paint();
		// Color & alpha 32 bits
		p.setColor(in.readInt());
		// float strokeWidth 32 bits (to reconstruct exactly)
		p.setStrokeWidth(in.readFloat());
		// Cap 8 bits, Style 8 bits, Join 8 bits, Other = 8
		int a = in.readInt();
		p.setStrokeCap(Cap.values()[(a >> 24) & 0xFF]);
		p.setStyle(Style.values()[(a >> 16) & 0xFF]);
		p.setStrokeJoin(Join.values()[(a >> 8) & 0xFF]);
		p.setAntiAlias((a & 0xFF) != 0);

		return p;
	}

	public void randomizeColor()
	{
		if (randomColorOn)
		{
			int alpha = super.getAlpha();
			super.setColor(random.nextInt());
			super.setAlpha(alpha);
		}
	}

	public void applyBlurFrom(BlurPaint bp)
	{
		if (bp.blurOn)
			setBlurRadius(bp.blurRadius);
		else
			setBlurEnabled(false);
	}

	/**
	 * Gets the size of the area around the line taken up by the blur, plus half the
	 * stroke width when the paint strokes.
	 */
	public float getBlurExtent()
	{
		float blurExt = blurOn ? (blurRadius * 1.2f) : 0;
		if (super.getStyle() == Style.STROKE || super.getStyle() == Style.FILL_AND_STROKE)
			return blurExt + (this.getStrokeWidth() / 2.0f);
		else
			return blurExt;
	}

	public void setBlurRadius(float radius)
	{
		blurRadius = radius;
		if (blurRadius > 0)
		{
			super.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
			blurOn = true;
		}
	}

	public void setBlurEnabled(boolean enable)
	{
		if (!enable || blurRadius <= 0)
		{
			super.setMaskFilter(null);
			blurOn = false;
		}
		else
		{
			super.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
			blurOn = true;
		}
	}

	public void setXferMode(PorterDuff.Mode m)
	{
		xferMode = m;
		if(xferMode != null) {
			xferOn = true;
			super.setXfermode(new PorterDuffXfermode(xferMode));
		}
		else
		{
			xferOn = false;
			super.setXfermode(null);
		}
	}

	@Override
	public void setAlpha(int a)
	{
		if (a < 0) a = 0;
		else if (a > 255) a = 255;
		super.setAlpha(a);
	}

	@Override
	public void setColor(int color)
	{
		// Retain user alpha setting.
		int alpha = super.getAlpha();
		super.setColor(color);
		super.setAlpha(alpha);
		randomColorOn = false;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		BlurPaint.writePaint(this, out);
		out.writeFloat(blurRadius);
		int a = (slot) << 24;
		a |= (blurOn ? 1 : 0) << 16;
		a |= (randomColorOn ? 1 : 0) << 8;
		a |= xferOn ? 1 : 0;
		out.writeInt(a);
		if (xferOn) out.writeByte((byte) xferMode.ordinal());
	}

	public BlurPaint(BlurPaint old)
	{
		super(old);
		blurRadius = old.blurRadius;
		slot = old.slot;
		blurOn = old.blurOn;
		xferMode = old.xferMode;
		xferOn = old.xferOn;
		if (xferOn) setXferMode(xferMode);
		if (blurOn)
		{
			if (blurRadius > 0)
				super.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
			else
				blurOn = false;
		}
		randomColorOn = old.randomColorOn;
	}

	/** Reconstruct an entire BlurPaint from parcel. */
	public BlurPaint(Parcel in)
	{
		super(BlurPaint.readPaint(in));

		blurRadius = in.readFloat();
		int a = in.readInt();
		slot = (byte) ((a >> 24) & 0xFF);
		blurOn = ((a >> 16) & 0xFF) != 0;
		randomColorOn = ((a >> 8) & 0xFF) != 0;
		xferOn = (a & 0xFF) != 0;
		if (xferOn)
			xferMode = PorterDuff.Mode.values()[in.readByte()];

		if (blurOn)
		{
			if (blurRadius > 0)
				super.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
			else
			{
				blurOn = false;
			}
		}
		if (xferOn) setXferMode(xferMode);
	}

	public BlurPaint()
	{
	}
}
