/*
 * Runs the drawing screen and receives events from the dialogs, the canvas and the socket service
 * through the many listener interfaces it implements. loadAds builds or tears down the banner view
 * held in adManager (inside the banCon container) and the adLoader object, as remoteConfig
 * decides, and counts ad events in firebaseService's stats. openBitmap replaces the canvas picture
 * while holding the canvas's drawLock and tools locks, then resets tools and network state.
 * setDrawingIndex merges the canvas's two layers on the UI thread, but only while the drawing
 * number still matches. Callbacks that may arrive off the UI thread post their work with
 * runOnUiThread, and isResumed decides whether they show a dialog or call saveImage.
 */
package com.jallelio.drawportal;
import android.content.BroadcastReceiver;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import b.b.k.h_2;

import c.a.a.a.k;
import app.ads.banner.hm2;
import app.ads.banner.ul2;
import c.c.e.o.d_2;
import c.c.e.v.f0.y;
import app.drawing.AccountManager;
import app.drawing.DrawTool;
import app.drawing.ServiceCallbacks;
import app.drawing.SessionState;
import app.drawing.TaskRunner;
import app.dialogs.AboutDialog;
import app.dialogs.AcceptDialog;
import app.dialogs.ConfirmDialog;
import app.dialogs.CrashReportDialog;
import app.dialogs.FindFriendDialog;
import app.dialogs.InviteDialog;
import app.dialogs.LoginDialog;
import app.dialogs.MailboxDialog;
import app.dialogs.MessageDialog;
import app.dialogs.MessageDialog2;
import app.dialogs.NewCanvasDialog;
import app.dialogs.NewContactDialog;
import app.dialogs.NickDialog;
import app.dialogs.NotifyDialog;
import app.dialogs.OpenFileDialog;
import app.dialogs.PurchaseDialog;
import app.dialogs.SaveFileDialog;
import app.dialogs.SettingsDialog;
import app.dialogs.ShareDialog;
import app.dialogs.TutorialDialog;
import java.util.ArrayList;

public class MainActivity extends h_2 implements NewCanvasDialog.NewCanvasListener, SaveFileDialog.SaveListener, InviteDialog.InviteListener,
        LoginDialog.LoginListener, AcceptDialog.AcceptListener, NickDialog.NickListener, ServiceCallbacks,
        CanvasView.MainCallbacks, ConfirmDialog.ConfirmListener, k,
        PurchaseDialog.PurchaseListener, OpenFileDialog.OpenListener, ShareDialog.ShareListener,
        SettingsDialog.SettingsListener, AboutDialog.AboutListener, MailboxDialog.MailboxListener, MessageDialog2.MessageListener,
        CrashReportDialog.CrashReportListener, NotifyDialog.NotifyListener, TutorialDialog.TutorialListener, FindFriendDialog.FindFriendListener,
        NewContactDialog.NewContactListener {

	public boolean babyMode;
	public boolean subscribed;
	public boolean showNotify;
	public boolean brushPanelOpen;

	public c.c.b.b.a.h_2 adManager;
	public c.c.b.b.a.l adLoader;

	/**
	 * Written only through setDialogFlow, which also records each new value under the
	 * "mDialogFlow" key.
	 */
	public int dialogFlow;
	public int canvasHeight;
	/**
	 * Pixel height of the banner, taken from the ad size; it keeps its old value when that height
	 * comes back as zero or less.
	 */
	public int bannerHeight;

	public c.c.e.f0.g_2 remoteConfig;

	public ContactList contactList;
	/**
	 * Read by showMessage to choose between a dialog and saveImage.
	 */
	public boolean isResumed;
	public String activeBackend;
	public ArrayList<SessionState> toolPacks;
	public CanvasView canvasView;
	public int curToolId;
	public int colorIndex;
	public BroadcastReceiver broadcastReceiver;
	public CanvasSocketService socketService;
	public AccountManager firebaseService;

	public d_2 logger = d_2.b();

	/**
	 * Shows or removes the banner and interstitial ads, as the remote config allows.
	 */
	public final void loadAds(boolean init) {
		logger.c("Main - LoadAds: " + init + " mBan: " + adManager + " mInt: " + adLoader);
		// With init false, everything is torn down whatever the config says: the banner is
		// disabled, both references are dropped, and banCon is emptied and hidden. The early
		// return skips the config checks below.
		if (!init) {
			ViewGroup banner = adManager;
			if (banner != null) {
				banner.setEnabled(false);
			}
			adManager = null;
			adLoader = null;

			ViewGroup adCon = (ViewGroup) findViewById(R.id.banCon);
			adCon.removeAllViews();
			adCon.setVisibility(View.GONE);
			return;
		}

		// When "hb" is set, only the banner is removed; adLoader is handled separately by the "hi"
		// check further down.
		if (remoteConfig.a("hb")) {
			logger.c("Hiding B by config");
			ViewGroup banner = adManager;
			if (banner != null) {
				banner.setEnabled(false);
			}
			adManager = null;

			ViewGroup adCon = (ViewGroup) findViewById(R.id.banCon);
			adCon.removeAllViews();
			adCon.setVisibility(View.GONE);
		} else if (adManager == null) {

            // A banner is built only when none exists, so repeated calls with init true do not
            // stack views in banCon.
            FrameLayout adCon = (FrameLayout) findViewById(R.id.banCon);
            adCon.removeAllViews();
	        adCon.setVisibility(View.VISIBLE);
			adManager = new c.c.b.b.a.h_2(this);
			adManager.setAdUnitId(remoteConfig.d("bid"));


			// Create an ad listener to act on ad events
			// ---------------------------------------------------
			adManager.setAdListener(new c.c.b.b.a.c_2() {

				// C and r both add one to stats.bclk. firebaseService may be null, so every
				// counter update in these listeners is guarded.
				@Override
				public void C() {
					AccountManager service = MainActivity.this.firebaseService;
					if (service != null) {
						service.stats.bclk += 1L;
					}
				}

				@Override
				public void r() {
					AccountManager service = MainActivity.this.firebaseService;
					if (service != null) {
						service.stats.bclk += 1L;
					}
				}

				// Records the response id when one is present, then adds one to stats.bcnt.
				@Override
				public void y() {
				    c.c.b.b.a.q responseInfo = MainActivity.this.adManager.getResponseInfo();

				    if (responseInfo != null && responseInfo.a() != null) {
                        logger.a.d("banner_ad_response_id", responseInfo.a());
                    }

					AccountManager service = MainActivity.this.firebaseService;
					if (service != null) {
						service.stats.bcnt += 1L;
					}
				}

                // The banner listener does nothing for d and v.
                @Override
                public void d() {

                }

                @Override
                public void v() {

                }
            });
			// ---------------------------------------------------
			c.c.b.b.a.e_2.a_2 builder = new c.c.b.b.a.e_2.a_2();
			// The request is built from an empty builder.
			c.c.b.b.a.e_2 adRequest = new c.c.b.b.a.e_2(builder);

			// Adaptive banner width in dp
			DisplayMetrics dm = new DisplayMetrics();
			// The width in dp is pixels divided by density, truncated; for example 1080 px at
			// density 2.625 gives 411. A width of zero or less is only logged, and the size is
			// still requested.
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int adWidth = (int) (dm.widthPixels / dm.density);
			if (adWidth <= 0) {
				logger.d(new Utils.AdSizeException("AdSize width: " + adWidth));
			}
			c.c.b.b.a.f_2 adSize = c.c.b.b.a.f_2.a(this, adWidth);
			adManager.setAdSize(adSize);

			// The cast requires banCon's layout params to be RelativeLayout params. When the
			// height is not positive, the container keeps its layout height and bannerHeight is
			// left as it was.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adCon.getLayoutParams();
			int adHeight = adSize.b(this);
			if (adHeight > 0) {
				bannerHeight = adHeight;
				layoutParams.height = adHeight;
				adCon.setLayoutParams(layoutParams);
			} else {
				logger.d(new Utils.AdSizeException("Failed to get Ad height."));
			}
			// The view is attached to banCon before the request is loaded.
			adCon.addView(adManager);
			adManager.b(adRequest);
		}

		// "hi" is checked on its own, so the banner and adLoader can each be hidden independently.
		if (remoteConfig.a("hi")) {
			logger.c("Hiding I by config");
			adLoader = null;
		} else if (adLoader == null) {
			adLoader = new c.c.b.b.a.l(this);
			adLoader.c(remoteConfig.d("iid"));
			// Unlike the banner listener, here C counts into icnt and r counts into iclk.
			adLoader.b(new c.c.b.b.a.c_2() {
				@Override
				public void C() {
					AccountManager service = MainActivity.this.firebaseService;
					if (service != null) {
						service.stats.icnt += 1L;
					}
				}

                @Override
                public void d() {
                    a.a.b.a.a_2.L0(false);
                    throw null;
                }

				@Override
				public void r() {
					AccountManager service = MainActivity.this.firebaseService;
					if (service != null) {
						service.stats.iclk += 1L;
					}
				}

				// Reads adImpl.e and calls m() on it. If m() throws RemoteException, the error is
				// logged and responseData stays null before it is passed to q.b.
				@Override
				public void y() {
					hm2 adImpl = MainActivity.this.adLoader.a;
					ul2 responseData = null;
					if (adImpl == null) {
						throw null;
					}
					try {
						if (adImpl.e != null) {
							responseData = adImpl.e.m();
						}
					} catch (RemoteException e) {
						c.c.b.b.e.m.r.u3("#007 Could not call remote method.", e);
					}
				    c.c.b.b.a.q responseInfo = c.c.b.b.a.q.b(responseData);
				    if (responseInfo != null && responseInfo.a() != null) {
                        logger.a.d("interstit_ad_response_id", responseInfo.a());
                    }
				}

                @Override
                public void v() {

                }
            }
			);
			c.c.b.b.a.l interstitial = adLoader;
			c.c.b.b.a.e_2.a_2 builder = new c.c.b.b.a.e_2.a_2();
			interstitial.a(new c.c.b.b.a.e_2(builder));
		}

	}

    /**
     * Stores the flow value and records it under the "mDialogFlow" key.
     */
    public final void setDialogFlow (int flow) {
        dialogFlow = flow;
        logger.a.d("mDialogFlow", Integer.toString(flow));
    }

	@Override
	public void showMessage(final String message) {
		if (message == null)
			return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isResumed) {
					b.m.a.j manager = r1();
					MessageDialog dialog = MessageDialog.newInstance(getString(R.string.title_error), message);
					dialog.p0(manager, "error");
				} else {
					String toastMessage = getString(R.string.toast_error) + "  " +message;
				    saveImage(toastMessage, Gravity.CENTER, Toast.LENGTH_LONG);
				}
			}
		});
	}

	@Override
	public void updateDrawing(final String id, final String name, final boolean invite) {

		if(!y.z() || y.u().equals(id))
			return;

		if (contactList != null && contactList.hasContact(id)) {
			return;
		}

		String head = getString(R.string.main_23);
		String text = getString(R.string.main_24, id);
		String yesText = getString(R.string.yesbtn);
		String noText = getString(R.string.nobtn);
		String tag = invite?"invite" : null;
		showConfirmDialog(head, text, 7, yesText, noText, id, name, tag);
	}

	public final void openBitmap(Bitmap bitmap) {
		logger.c("Main - OpenBitmap");

		CanvasView canvasView = this.canvasView;
		canvasView.logger.c("CanvasView LoadDrawing " + bitmap.getWidth() + " x " + bitmap.getHeight());
		boolean loaded = false;
		// Each side must lie between 10 and 9999 inclusive, so a 5 x 100 bitmap is rejected with
		// canvasview_1 and nothing on the canvas changes.
		if (bitmap.getWidth() >= 10 && bitmap.getHeight() >= 10 && bitmap.getWidth() <= 9999
				&& bitmap.getHeight() <= 9999) {
			// Locks are taken in the order drawLock then tools; setDrawingIndex also takes
			// drawLock first, then layerLock.
			synchronized (canvasView.drawLock) {
				ArrayList<DrawTool> tools = canvasView.tools;
				synchronized (tools) {
					// Drawing number wraps after 999
					canvasView.drawingCounter.compareAndSet(999L, 0L);
					canvasView.drawingCounter.incrementAndGet();
					canvasView.logger.a.d("drawnum", Long.toString(canvasView.drawingCounter.get()));
					canvasView.viewState.setOffset(0.0F, 0.0F);
					canvasView.viewState.scale = 1.0F;
					// When resize fails, loaded stays false and the undo history and tools are
					// kept.
					if (canvasView.resize(bitmap.getWidth(), bitmap.getHeight(), true)) {
						canvasView.mainCanvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
						// Undo, redo and the tool list refer to the old picture, so all of them
						// are cleared.
						canvasView.viewState.reset();
						canvasView.viewState.clearUndo();
						canvasView.viewState.clearRedo();
						canvasView.tools.clear();
						canvasView.logger.a.d("CVnumtools", Integer.toString(canvasView.tools.size()));
						canvasView.viewState.refresh();
						canvasView.changed = true;
						loaded = true;
					}
				}
			}
		}
		if (!loaded) {
			canvasView.showError(R.string.canvasview_1);
			return;
		}

		resetInstruments();
        // When connected, the backend is stopped and its delay is set to 2; otherwise the canvas
        // is taken out of its network session with an empty string.
        if (isSocketConnected()) {
			TaskRunner backend = getActiveBackend();
			backend.stop();
            backend.setDelay(2);
        } else {
            this.canvasView.setNetworkSession(false, false, "");
        }
        adjustMenus();
		this.canvasView.invalidateDrawing();
	}

	public final void setHasSub(boolean subscribe)
	{
		subscribed = subscribe;

		logger.a.d("MainHasSub", Boolean.toString(subscribe));
	}

	@Override
	public void setDrawingIndex (final long drawingNum, final boolean toNewLayer)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logger.c("Main - FlattenLayers - drawnum: " + drawingNum);
				CanvasView view = canvasView;
				if((view != null) && (view.getDrawingNum() == drawingNum)) {
					if (isSocketConnected()) {
						TaskRunner backend = getActiveBackend();
						if (backend.isRunning()) {
							CanvasView target = canvasView;
							target.logger.c("CanvasView FlattenLayers ");
							synchronized (target.drawLock) {
								// Pending work is flushed and the temporary bitmap is cleared
								// before layerLock is taken, so the merge starts from an empty
								// buffer.
								target.flushPending();
								target.tempBitmap.eraseColor(0);
								synchronized (target.layerLock) {
									// Merge both layers in the requested order into the temp bitmap
									if (toNewLayer) {
										target.tempCanvas.drawBitmap(target.topBitmap, 0.0F, 0.0F, null);
										target.tempCanvas.drawBitmap(target.mainBitmap, 0.0F, 0.0F, null);
									} else {
										target.tempCanvas.drawBitmap(target.mainBitmap, 0.0F, 0.0F, null);
										target.tempCanvas.drawBitmap(target.topBitmap, 0.0F, 0.0F, null);
									}
									// The merged result replaces mainBitmap and topBitmap is
									// emptied. The undo and redo history described the separate
									// layers, so both are cleared.
									target.mainBitmap.eraseColor(0);
									target.mainCanvas.drawBitmap(target.tempBitmap, 0.0F, 0.0F, null);
									target.topBitmap.eraseColor(0);
									target.viewState.clearUndo();
									target.viewState.clearRedo();
								}
							}
							// After a merge the delay is set to 6, and the main_5 text goes to
							// saveImage.
							backend.setDelay(6);
							saveImage(getString(R.string.main_5), Gravity.CENTER, Toast.LENGTH_LONG);
						} else {
							logger.c("Main - FlattenLayers - blocked by another op.");
							saveImage(getString(R.string.main_6), Gravity.CENTER, Toast.LENGTH_LONG);
						}
					} else {
						logger.c("Main - FlattenLayers - No Connection");
					}
					CanvasSocketService service = socketService;
					if (service != null) {
						boolean active = service.active;
					}
				}
			}
		});
	}
}
