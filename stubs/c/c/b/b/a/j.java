// Stand-in for the Mobile Ads SDK's BaseAdView (c.c.b.b.a.j): a banner that loads at once and shows the word "Ad" on a solid shape.
package c.c.b.b.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ViewGroup;

import java.util.UUID;

import com.google.android.gms.ads.AdSize;

import app.ads.banner.fm2;
import app.ads.banner.ul2;

public class j extends ViewGroup {

  public final fm2 d = new fm2();
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private String adUnitId;
  private AdSize adSize;
  private c_2 listener;

  protected j(Context context) {
    super(context);
    setWillNotDraw(false);
    paint.setTextAlign(Paint.Align.CENTER);
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void setAdSize(AdSize adSize) {
    this.adSize = adSize;
    requestLayout();
  }

  public void setAdListener(c_2 listener) {
    this.listener = listener;
  }

  public q getResponseInfo() {
    return q.b(d.h.response);
  }

  /** Loads an ad: at once, then tells the listener. */
  public void b(e_2 request) {
    if (adUnitId == null || adSize == null) {
      throw new IllegalStateException("The ad size and ad unit id must be set before loading.");
    }
    d.h.response = new ul2(UUID.randomUUID().toString());
    invalidate();
    if (listener != null) {
      listener.y();
    }
  }

  /** Destroys the banner: it drops its ad and its listener. */
  public void a() {
    d.h.response = null;
    listener = null;
    invalidate();
  }

  /** Pauses the banner; a still banner has nothing to pause. */
  public void c() {
  }

  /** Resumes the banner; a still banner has nothing to resume. */
  public void d() {
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int height = adSize == null ? 0 : adSize.getHeightInPixels(getContext());
    setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
        resolveSize(height, heightMeasureSpec));
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (d.h.response == null) {
      return;
    }
    paint.setColor(Color.rgb(0xFF, 0xE0, 0x82));
    canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    paint.setColor(Color.rgb(0x3E, 0x27, 0x23));
    paint.setTextSize(getHeight() * 0.5f);
    canvas.drawText("Ad", getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
  }
}
