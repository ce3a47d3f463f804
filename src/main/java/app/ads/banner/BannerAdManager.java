package app.ads.banner;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import app.ads.internal.util.ViewUtil;
import app.common.internal.AdUtil;
import app.common.util.Clock;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

public final class BannerAdManager implements AdLoader<BannerAd> {
  public final Context context;
  public final Executor executor;
  public final AdListener adListener;
  public final AppEventListener appEventListener;
  public final ViewGroup container;
  public SessionHelper sessionHelper;
  public final AdRequestBuilder requestBuilder;
  public final AppComponent appComponent;
  public final TaskExecutor taskExecutor;
  public LoadFuture<BannerAd> loadFuture;

  public BannerAdManager(
      Context context,
      Executor executor,
      AdSettings settings,
      AppComponent appComponent,
      AdListener adListener,
      AppEventListener appEventListener,
      AdRequestBuilder requestBuilder) {
    this.context = context;
    this.executor = executor;
    this.appComponent = appComponent;
    this.adListener = adListener;
    this.appEventListener = appEventListener;
    this.requestBuilder = requestBuilder;
    AppComponentImpl componentImpl = (AppComponentImpl) appComponent;
    ScheduledExecutorService scheduledExecutorService =
        componentImpl.scheduledExecutorProvider.get();
    Clock clock = componentImpl.clockProvider.get();
    TaskExecutor taskExecutor = new TaskExecutor(scheduledExecutorService, clock);
    AdUtil.checkNotNull(taskExecutor, "Cannot return null from a non-@Nullable @Provides method");
    this.taskExecutor = taskExecutor;
    this.container = new FrameLayout(context);
    requestBuilder.settings = settings;
  }

  @Override
  public boolean isLoading() {
    return loadFuture != null && !loadFuture.isDone();
  }

  @Override
  public boolean loadAd(
      AdSize size,
      String adUnitId,
      AdRequestConfig config,
      AdCallback<? super BannerAd> callback)
      throws RemoteException {
    if (adUnitId == null) {
      AdUtil.logError("Ad unit ID should not be null for banner ad.");
      executor.execute(new NoAdRunnable(this));
      return false;
    } else if (isLoading()) {
      return false;
    }
    requestBuilder.adUnitId = adUnitId;
    requestBuilder.size = size;
    AdRequestParams params = requestBuilder.build();
    if (BannerFlags.sizeCheck.get() && requestBuilder.settings.blocked) {
      if (adListener != null) {
        adListener.onAdFailed(AdUtil.createError(ErrorCode.INVALID_AD_SIZE, null, null));
      }
      return false;
    }
    AdLoadResult result;
    if (AdsConfig.instance.settings.get(AdOptions.USE_PIPELINE)) {
      AdRequestComponent requestComponent = appComponent.requestComponent();
      RequestInfo.Builder requestInfoBuilder = new RequestInfo.Builder();
      requestInfoBuilder.context = context;
      requestInfoBuilder.requestParams = params;
      requestComponent.requestInfo = requestInfoBuilder.build();
      AdLoadPipeline.Builder pipelineBuilder = new AdLoadPipeline.Builder();
      pipelineBuilder.addAdListener(adListener, executor);
      pipelineBuilder.addLifecycleCallbacks(adListener, executor);
      requestComponent.pipeline = pipelineBuilder.build();
      requestComponent.responseParser = new ResponseParser(sessionHelper);
      requestComponent.retryPolicy = new RetryPolicy(DefaultPolicy.INSTANCE, null);
      requestComponent.adRequestFactory = new AdRequestFactory(taskExecutor);
      requestComponent.responseFactory = new AdResponseFactory(container);
      result = requestComponent.build();
    } else {
      AdRequestComponent requestComponent = appComponent.requestComponent();
      RequestInfo.Builder requestInfoBuilder = new RequestInfo.Builder();
      requestInfoBuilder.context = context;
      requestInfoBuilder.requestParams = params;
      requestComponent.requestInfo = requestInfoBuilder.build();
      AdLoadPipeline.Builder pipelineBuilder = new AdLoadPipeline.Builder();
      pipelineBuilder.addAdListener(adListener, executor);
      pipelineBuilder.addListener(adListener, executor);
      pipelineBuilder.addListener(appEventListener, executor);
      pipelineBuilder.impressionListeners.add(new ListenerPair<>(adListener, executor));
      pipelineBuilder.addClickListener(adListener, executor);
      pipelineBuilder.addCloseListener(adListener, executor);
      pipelineBuilder.addLoadListener(adListener, executor);
      pipelineBuilder.addLifecycleCallbacks(adListener, executor);
      pipelineBuilder.adEventListeners.add(new ListenerPair<>(adListener, executor));
      requestComponent.pipeline = pipelineBuilder.build();
      requestComponent.responseParser = new ResponseParser(sessionHelper);
      requestComponent.retryPolicy = new RetryPolicy(DefaultPolicy.INSTANCE, null);
      requestComponent.adRequestFactory = new AdRequestFactory(taskExecutor);
      requestComponent.responseFactory = new AdResponseFactory(container);
      result = requestComponent.build();
    }
    LoadFuture future = result.getLoader().getFuture();
    loadFuture = future;
    LoadCallback loadCallback = new LoadCallback(this, callback, result);
    CallbackRunnable runnable = new CallbackRunnable<>(future, loadCallback);
    // Runs the callback on the executor once the future completes.
    ((AbstractLoadFuture) future).listeners.add(runnable, executor);
    return true;
  }

  public boolean isVisible() {
    ViewParent viewParent = container.getParent();
    if (!(viewParent instanceof View)) {
      return false;
    }
    View view = (View) viewParent;
    Context viewContext = view.getContext();
    Context applicationContext = viewContext.getApplicationContext();
    PowerManager powerManager =
        applicationContext != null
            ? (PowerManager) applicationContext.getSystemService("power")
            : null;
    Object keyguardService = viewContext.getSystemService("keyguard");
    KeyguardManager keyguardManager =
        keyguardService instanceof KeyguardManager ? (KeyguardManager) keyguardService : null;

    return ViewUtil.isViewVisible(view, powerManager, keyguardManager);
  }
}
