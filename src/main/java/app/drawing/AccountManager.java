/*
 * Holds the signed-in user's account state and runs a live drawing session with one partner over
 * the realtime database. notifyUserChanged asks the activity to load the user, then loadData and
 * startListeners register named listeners in a ListenerRegistry. A partner presence snapshot moves
 * state to 2 in connected(). That starts the drawing, event, version and chat listeners and two
 * BaseWorker threads, one sending changed layer pieces and one pinging. The workers post their
 * database writes to the main-looper handler and share state, sending and idle with it. endSession
 * stops all of this and returns state to 0.
 */
package app.drawing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.functions.FirebaseFunctionsException;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jallelio.drawportal.FBMetrics;
import com.jallelio.drawportal.R;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/*
 * The activity's account and live-session service.
 *
 * Default database: registry/<uid> = nickname, users/<uid>/invite (the invite waiting for the user),
 * users/<uid>/purchases/<sku> = purchase token (written by the server), users/<uid>/notify/<key> (push
 * messages), users/<uid>/fcmtok and logints.
 * Each user's shard database: users/<uid>/partners/<partner>/ holds what the partner sends this user:
 * name, presence, drawing/<key> (pieces of the partner's layer), event/<key> (canvas events), msgs/<0..49>.
 *
 * Canvas events (TaskRunner.setDelay): 2 new canvas (number, width, height), 3 ready for the partner's
 * layer, 4 flatten the layers, 6 layers flattened.
 */
public class AccountManager implements TaskRunner {

    public c.c.e.o.d_2 logger = c.c.e.o.d_2.b();
    /**
     * Listeners are kept by name, so shutdown, signOut and endSession can remove them by the names
     * they were added under.
     */
    public final ListenerRegistry listeners = new ListenerRegistry();
    /**
     * Worker threads post their database writes here, and presenceCheck reschedules itself on it;
     * shutdown removes everything queued.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public ServiceCallbacks callbacks;
    /**
     * Held weakly, so every use checks for null: toasts, strings and broadcasts are skipped once
     * the activity is gone.
     */
    public WeakReference<Activity> activityRef = new WeakReference<>(null);
    public DrawingHost drawingHost;
    public FirebaseAnalytics analytics;
    public final FirebaseAuth auth = FirebaseAuth.getInstance();
    public AuthStateListener authStateListener;
    public final FBConfig coreDBService;
    public RemoteConfig remoteConfig;
    public FBMetrics metrics = new FBMetrics();

    /**
     * Set only through setUserId, which keeps shard in step with it.
     */
    public String userId;
    public SessionInfo session;
    public String shard, partnerShard;
    public boolean nicknameRequired, freshSignin, hostStatus, dataLoaded, resumed;
    /**
     * msgKey is the chat ring slot (0..49) where the search for the next unread line starts;
     * pingValue counts pings sent.
     */
    public int messageIndex, msgKey, pingValue;
    public String msgUid;
    /**
     * prMsg holds the ts of the invite last accepted from the User listener; it filters repeats
     * and gives the invite's age in handlePendingInvite.
     */
    public long ping, prMsg, drawInDisplay, resumeTime, lastActivity, drawingVersion;
    public double minutes;
    /**
     * 0 no partner, 1 pending partner, 2 connected; it is atomic because worker threads read it.
     */
    public final AtomicInteger state = new AtomicInteger(0);
    /**
     * realtimeBytes totals piece bytes sent and received; fsKey numbers the drawing and event
     * children written to the partner; lastEvent is the time of the partner's last presence or
     * canvas event, read by presenceCheck.
     */
    public final AtomicLong realtimeBytes = new AtomicLong(), storeBytes = new AtomicLong(),
            lastEvent = new AtomicLong(), fsKey = new AtomicLong();
    public final AtomicBoolean dataFlag = new AtomicBoolean(false);
    public BaseWorker primaryWorker, secondaryWorker;

    // purchase tokens the server recorded for the user, by SKU
    public final HashMap<String, String> purchases = new HashMap<>();

    /**
     * Volatile because sendLayer reads sending and writes idle on its own thread, while the main
     * thread reads and changes them.
     */
    public volatile boolean busy, sending, idle = true;

    /**
     * Only the config is built here; attach supplies the activity and drawing host later.
     */
    public AccountManager(c.c.e.f0.g_2 config, ServiceCallbacks callbacks) {
        this.callbacks = callbacks;
        coreDBService = new FBConfig(config);
    }

    /**
     * Analytics is created once, on the first call with a non-null activity.
     */
    public void attach(Activity activity, DrawingHost host) {
        activityRef = new WeakReference<>(activity);
        drawingHost = host;
        if (activity != null && analytics == null)
            analytics = FirebaseAnalytics.getInstance(activity);
    }

    /**
     * Listener names are taken from a copied array rather than the live key set, so a removal that
     * changes the map cannot disturb the loop. callbacks is cleared last; every later use checks
     * it for null.
     */
    public void shutdown() {
        logger.c("CFS - Shutdown");
        stopWorkers();
        handler.removeCallbacksAndMessages(null);
        listeners.active = false;
        for (String name : listeners.listeners.keySet().toArray(new String[0]))
            listeners.removeListener(name);
        callbacks = null;
    }

    public static FirebaseDatabase getDatabase() {
        return FirebaseDatabase.getInstance();
    }

    public static FirebaseDatabase getDatabase(String shard) {
        return FirebaseDatabase.getInstance(shard);
    }

    public static void showToast(AccountManager am, String message, int gravity, int duration) {
        Activity activity = am.activityRef.get();
        if (activity == null)
            return;
        // Posted to the UI thread because callers include listener and task callbacks.
        activity.runOnUiThread(() -> {
            Toast toast = Toast.makeText(activity, message, duration);
            toast.setGravity(gravity, 0, 0);
            toast.show();
        });
    }

    // the nickname dialog
    public static void promptNickname(AccountManager am) {
        if (am.callbacks != null)
            am.callbacks.showNotice(am.getString(R.string.cfs_26));
        // Clearing busy stops getAuthState from reporting 3 while the nickname is asked for.
        am.setBusy(false);
    }

    // records a user who has just got a nickname, as AuthStateListener does at each sign-in
    public static void notifyLogin(AccountManager am) {
        am.logger.c("CFS - WriteLoginTimestamp: " + am.userId);
        // prepareUserData needs userId, shard and session to be set already.
        am.prepareUserData();
        am.refreshProfile();
        FirebaseMessaging.a().c_4.f().h(c.c.e.d0.j.a).c(c.c.b.b.m.i.a, new FcmTokenCallback(am, am.userId));
        getDatabase().b("users").j(am.userId).j("logints").m(ServerValue.TIMESTAMP);
    }

    public static void notifyUserChanged(AccountManager am) {
        // loadData registers the User listener before startListeners marks the registry active and
        // attaches every registered listener.
        loadUser(am);
        am.loadData();
        am.startListeners();
    }

    // the activity loads the signed-in user's contacts, links and purchases
    public static void loadUser(AccountManager am) {
        if (am.callbacks != null)
            am.callbacks.loadUser(true);
    }

    public static double roundMinutes(float minutes) {
        // One decimal place: 2.36f becomes 23.6, rounds to 24, and returns 2.4.
        return Math.round(minutes * 10f) / 10.0;
    }

    public String getString(int id) {
        Activity activity = activityRef.get();
        // An empty string when the activity is gone, so callers always get a non-null text.
        return activity == null ? "" : activity.getString(id);
    }

    public void showError(String message) {
        logger.c("CFS - Error: " + message);
        if (callbacks != null)
            callbacks.showMessage(message);
    }

    public void showMessage(String message) {
        if (callbacks != null)
            callbacks.showMessage(message);
    }

    public boolean isLoggedIn() {
        return userId != null && session != null;
    }

    // 1 signed in, 2 signed out, 3 sign-in under way, 4 known to the auth service but not signed in here
    // (no nickname yet or e-mail not verified)
    public int getAuthState() {
        // busy is checked first, so 3 is reported even for a user who is signed in.
        if (busy)
            return 3;
        if (isLoggedIn())
            return 1;
        return auth.f == null ? 2 : 4;
    }

    public String getUserName() {
        // The session label wins; otherwise two fields of the auth account are tried in turn, then
        // the empty string.
        if (session != null)
            return session.label;
        c.c.e.m.i user = auth.f;
        if (user == null)
            return "";
        c.c.e.m.a0.t0 account = (c.c.e.m.a0.t0) user;
        return account.e.f != null ? account.e.f : account.e.i != null ? account.e.i : "";
    }

    public boolean hasPartner() {
        return state.get() == 2;
    }

    public boolean hasPendingPartner() {
        return state.get() == 1;
    }

    public boolean canPurchase() {
        return isLoggedIn() && !busy;
    }

    public void setUserId(String uid) {
        userId = uid;
        // A null uid clears the shard too; otherwise shardOf derives it from the uid.
        shard = uid == null ? null : shardOf(uid);
    }

    public void onProfileUpdated(String uid) {
        setUserId(uid);
    }

    public void setBusy(boolean b) {
        busy = b;
    }

    public void setLoggedIn(boolean loggedIn) {
        if (callbacks != null)
            callbacks.setSignedIn(loggedIn);
    }

    public void setState(int s) {
        state.set(s);
    }

    public void setPartnerShard(String s) {
        partnerShard = s;
    }

    public void clearUser() {
        setUserId(null);
        session = null;
        dataLoaded = false;
        purchases.clear();
    }

    public void signOut() {
        logger.c("CFS - SignOut: " + userId);
        // The session ends while userId and session are still set, because the partner's presence
        // path is built from them.
        if (state.get() != 0)
            endSession(true);
        for (String name : listeners.listeners.keySet().toArray(new String[0]))
            listeners.removeListener(name);
        clearUser();
        busy = false;
    }

    // the shard database that holds a user's partner data
    public String shardOf(String uid) {
        // Masking the sign bit keeps the remainder non-negative: a hashCode of -7 becomes
        // 2147483641, which gives "shard1" with 4 databases. numDB must be positive, or the modulo
        // throws ArithmeticException.
        return "shard" + ((uid.hashCode() & 0x7fffffff) % coreDBService.numDB);
    }

    // RecordAndPrepareUser: nickname registry, user document and the user's node in its shard
    public void prepareUserData() {
        // Three separate writes, each with its own failure listener; session must be non-null
        // because the user document reads session.enabled.
        String name = getUserName();
        Activity activity = activityRef.get();
        getDatabase().b("registry").j(userId).m(name).d(activity, new RegisterFailureListener(this));
        FirebaseFirestore.getInstance().a("users").d(userId)
                .e(new NamedEntry(name, c.c.e.v.k.a, session.enabled))
                .d(activity, new CreateUserFailureListener(this));
        getDatabase(shard).b("users").j(userId).j("name").m(name).d(activity, new DataChannelFailureListener(this));
    }

    // the crash reports carry the signed-in user
    public void refreshProfile() {
        logger.a.d("CFSuid", userId);
        logger.a.d("CFSnick", getUserName());
    }

    public void loadData() {
        // Saved metrics replace the fresh FBMetrics only when the activity returns some.
        FBMetrics saved = callbacks == null ? null : callbacks.loadMetrics(userId, false);
        if (saved != null)
            metrics = saved;
        // this device's session; another device signed in to the account replaces it
        getDatabase().b("users").j(userId).j("session").m(session.timestamp);
        listenForUser();
    }

    public void startListeners() {
        listeners.active = true;
        for (ListenerRegistry.BaseListener listener : listeners.listeners.values())
            listener.attach();
        // The config timeout is given in seconds and converted to milliseconds here.
        listeners.addListener(new ListenerRegistry.ValueListener("ConfigListener", new RemoteConfigListener(this),
                "config", coreDBService.timeOut * 1000, new ConfigListenerTask(this)));
        listenForContacts();
        listenForMessages();
    }

    public void applyConfig() {
        coreDBService.applyConfig(remoteConfig, callbacks != null && callbacks.isReady());
        if (callbacks != null)
            callbacks.handleEvent(remoteConfig);
    }

    // hands each child of the node to child(); a queue's children are taken once, and child() removes them
    private abstract class Listener implements c.c.e.p.v {
        final HashSet<String> taken = new HashSet<>();
        final boolean queue;

        Listener(boolean queue) {
            this.queue = queue;
        }

        @Override
        public void a(c.c.e.p.d_2 error) {
            logger.c("CFS - listener cancelled: " + error);
        }

        @Override
        public void b(c.c.e.p.c_2 snapshot) {
            Object value = snapshot.a.d.getValue();
            // A missing node or a non-map value counts as no children, so taken is emptied.
            Map<String, Object> children = value instanceof Map ? (Map<String, Object>) value : new HashMap<>();
            // a child already taken shows up again in the snapshots raised before its removal
            taken.retainAll(children.keySet());
            // in the order they were written: numeric keys by number
            TreeMap<String, Object> ordered = new TreeMap<>((x, y) -> x.length() != y.length()
                    ? x.length() - y.length() : x.compareTo(y));
            ordered.putAll(children);
            for (Map.Entry<String, Object> e : ordered.entrySet())
                if (!queue || taken.add(e.getKey()))
                    child(e.getKey(), e.getValue());
        }

        void child(String key, Object value) {
        }
    }

    private static long num(Object o) {
        // Null, strings and other non-numbers count as 0.
        return o instanceof Number ? ((Number) o).longValue() : 0;
    }

    // users/<uid>/invite and users/<uid>/purchases in the default database
    public void listenForUser() {
        // uid is captured so snapshots that still arrive for a previous user do not act on the
        // current one.
        final String uid = userId;
        listeners.addListener(new ListenerRegistry.ValueListener("User", new Listener(false) {
            Object sessionValue;

            @Override
            public void b(c.c.e.p.c_2 snapshot) {
                // purchases is rebuilt from each snapshot; the first read only fills it, so only a
                // later change of record calls removeDrawing.
                boolean firstRead = !dataLoaded;
                HashMap<String, String> before = new HashMap<>(purchases);
                purchases.clear();
                dataLoaded = true;
                super.b(snapshot);
                // the server changed its purchase record: check every pack of the user again
                if (!firstRead && !before.equals(purchases) && uid.equals(userId) && isLoggedIn() && callbacks != null)
                    callbacks.removeDrawing(userId);
            }

            @Override
            void child(String key, Object value) {
                // The invite node is handed null before anything else, then the invite is ignored
                // when no session exists or when it repeats the held one (same uid and the same ts
                // as prMsg).
                if (key.equals("invite") && value instanceof Map && uid.equals(userId)) {
                    SessionInfo.UserInfo invite = c.c.e.p.z.z0.n.a_2.c(value, SessionInfo.UserInfo.class);
                    getDatabase().b("users").j(uid).j("invite").m(null);
                    if (invite.uid == null || session == null || (session.user != null
                            && invite.uid.equals(session.user.uid) && num(invite.ts) == prMsg))
                        return;
                    session.user = invite;
                    prMsg = num(invite.ts);
                    handlePendingInvite();
                } else if (key.equals("purchases") && value instanceof Map) {
                    for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet())
                        purchases.put(e.getKey(), String.valueOf(e.getValue()));
                } else if (key.equals("session") && !value.equals(sessionValue)) {
                    if (sessionValue != null && isLoggedIn() && num(value) != session.timestamp && callbacks != null)
                        callbacks.onCollision();
                    sessionValue = value;
                }
            }
        }, "users/" + uid));
    }

    // the user's own registry entry: removed elsewhere (account deleted) means signed out here
    public void listenForContacts() {
        listeners.addListener(new ListenerRegistry.ValueListener("Registry", new Listener(false) {
            @Override
            public void b(c.c.e.p.c_2 snapshot) {
                // dataLoaded keeps this from signing out before the user's own data has been read
                // once.
                if (!snapshot.a() && isLoggedIn() && dataLoaded) {
                    logger.c("CFS - registry entry gone: " + userId);
                    signOut();
                    if (callbacks != null)
                        callbacks.refreshUi();
                }
            }
        }, "registry/" + userId));
    }

    // push messages for the user: handed to the activity as the messaging service hands them
    public void listenForMessages() {
        final String uid = userId;
        // A queue listener, so a key already broadcast is skipped while it still appears in
        // snapshots raised before its removal.
        listeners.addListener(new ListenerRegistry.ValueListener("Messages", new Listener(true) {
            @Override
            void child(String key, Object value) {
                Activity activity = activityRef.get();
                if (activity == null || !(value instanceof Map))
                    return;
                Intent intent = new Intent("com.jallelio.drawportal.onMessageReceived");
                // setPackage limits delivery of the broadcast to this app's own package.
                intent.setPackage(activity.getPackageName());
                for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet())
                    intent.putExtra(e.getKey(), String.valueOf(e.getValue()));
                // Each value becomes a string extra, so numbers and booleans reach the receiver as
                // text.
                getDatabase().b("users").j(uid).j("notify").j(key).m(null);
                activity.sendBroadcast(intent);
            }
        }, "users/" + uid + "/notify"));
    }

    // titleIsKey / bodyIsKey: the text is a string resource name; argIsLocArg: arg fills the body's format
    public void sendNotification(String uid, String packageName, String title, boolean titleIsKey, String body,
                                 boolean bodyIsKey, String arg, boolean argIsLocArg) {
        // Nothing is sent for a null or empty uid, or when this side is not signed in.
        if (uid == null || uid.isEmpty() || !isLoggedIn())
            return;
        Map<String, Object> message = new HashMap<>();
        // For example, titleIsKey true stores the title under "titleLocKey"; "bodyLocArgs" is used
        // only when argIsLocArg and bodyIsKey are both true, otherwise "arg".
        message.put(titleIsKey ? "titleLocKey" : "title", title);
        message.put(bodyIsKey ? "bodyLocKey" : "body", body);
        if (arg != null)
            message.put(argIsLocArg && bodyIsKey ? "bodyLocArgs" : "arg", arg);
        message.put("sender", userId);
        // The key joins the current time in milliseconds with the sender's uid.
        getDatabase().b("users").j(uid).j("notify").j(System.currentTimeMillis() + userId).m(message);
    }

    // shows the invite held in session.user (again after "save first")
    public void handlePendingInvite() {
        SessionInfo.UserInfo invite = session == null ? null : session.user;
        if (invite != null && callbacks != null)
            callbacks.showAcceptDialog(invite.email, invite.uid, invite.shard, System.currentTimeMillis() - prMsg);
    }

    // the invite held for "save first" is dropped
    public void cancel() {
        if (session != null)
            session.user = null;
    }

    public void updatePresence(SessionInfo.PresenceInfo partner) {
        if (session == null)
            return;
        session.presence = partner;
        // partnerShard must match the partner before outbox() is used, since outbox() addresses
        // the partner's shard.
        partnerShard = shardOf(partner.uid);
    }

    private DatabaseReference inbox() {
        // Needs shard, userId and session.presence; callers check presence first.
        return getDatabase(shard).b("users").j(userId).j("partners").j(session.presence.uid);
    }

    private DatabaseReference outbox() {
        return getDatabase(partnerShard).b("users").j(session.presence.uid).j("partners").j(userId);
    }

    private String inboxPath(String node) {
        return "users/" + userId + "/partners/" + session.presence.uid + "/" + node;
    }

    // tells the partner this side is in the session (and whether the app is in front)
    public void setSessionActive(boolean active) {
        if (session == null || session.presence == null || !isLoggedIn())
            return;
        Map<String, Object> presence = new HashMap<>();
        presence.put("uid", userId);
        presence.put("name", getUserName());
        presence.put("connstat", "true");
        presence.put("isactive", active);
        presence.put("ping", System.currentTimeMillis());
        // ping carries the send time, which the partner's listener stores as the last ping.
        outbox().j("presence").m(presence).d(activityRef.get(), new FailureToastListener(this));
    }

    // the partner's presence in this user's shard
    public void listenForPartner() {
        if (session == null || session.presence == null)
            return;
        // Reads the presence the partner writes into this user's own shard.
        listeners.addListener(new ListenerRegistry.ValueListener("Partner", new Listener(false) {
            @Override
            public void b(c.c.e.p.c_2 snapshot) {
                Object value = snapshot.a.d.getValue();
                if (!(value instanceof Map) || session == null || session.presence == null)
                    return;
                Map<String, Object> presence = (Map<String, Object>) value;
                // Any presence update counts as activity for presenceCheck.
                lastEvent.set(System.currentTimeMillis());
                SessionInfo.PresenceInfo partner = session.presence;
                partner.connstat = String.valueOf(presence.get("connstat"));
                partner.isactive = Boolean.TRUE.equals(presence.get("isactive"));
                partner.ping = num(presence.get("ping"));
                // A partner that reports itself disconnected ended the session, so it is not told;
                // the state check means connected() runs once per session.
                if (!partner.isconnected())
                    endSession(false);
                else if (state.get() != 2)
                    connected();
            }
        }, inboxPath("presence"), shard));
    }

    private void connected() {
        logger.c("CFS - ConnectionMade: " + session.presence.uid);
        // state must be 2 before sendDrawingInfo at the end, because sendCanvasEvent drops events
        // in any other state.
        state.set(2);
        // sendLayer sends nothing until start() is called, which happens when a ready event (3) is
        // sent or received.
        sending = false;
        setSessionActive(true);
        listenForDrawing();
        listenForChat();
        startPing();
        listenForPresence();
        primaryWorker = new BaseWorker() {
            @Override
            public void run() {
                super.run();
                sendLayer(this);
            }
        };
        primaryWorker.prepare();
        new Thread(primaryWorker).start();
        if (analytics != null)
            analytics.a("event_partner", null);
        if (callbacks != null)
            callbacks.onConnectionMade(false);
        DrawingHost host = drawingHost;
        // Only the host side announces its canvas (event 2) when the connection is made.
        if (hostStatus && host != null)
            sendDrawingInfo(host.getDrawingNum(), host.getFrontWidth(), host.getFrontHeight());
    }

    // ends the live session; the partner is told unless it ended it
    private void endSession(boolean tellPartner) {
        logger.c("CFS - EndSession");
        // The partner is told before session.presence is cleared below, since outbox() needs it.
        if (tellPartner && session != null && session.presence != null && partnerShard != null) {
            Map<String, Object> presence = new HashMap<>();
            presence.put("uid", userId);
            presence.put("connstat", "false");
            outbox().j("presence").m(presence);
        }
        // getAndSet lets resetSession run only when a connected session is actually ending, not a
        // pending one.
        boolean wasConnected = state.getAndSet(0) == 2;
        for (String name : new String[]{"Partner", "Drawing", "Events", "Version", "Chat"})
            listeners.removeListener(name);
        if (session != null && session.presence != null)
            inbox().j("version").m(null);
        stopWorkers();
        handler.removeCallbacks(presenceCheck);
        sending = false;
        hostStatus = false;
        if (session != null)
            session.presence = null;
        if (wasConnected && callbacks != null)
            callbacks.resetSession();
    }

    private void stopWorkers() {
        if (primaryWorker != null)
            primaryWorker.release();
        if (secondaryWorker != null)
            secondaryWorker.release();
        primaryWorker = secondaryWorker = null;
    }

    // sends the changed parts of this side's layer to the partner while the session runs
    private void sendLayer(BaseWorker worker) {
        Rect rect = new Rect();
        // A piece is followed at once by the next pass, with no sleep, so a layer with many
        // changed areas drains quickly; the thread sleeps only when nothing was sent.
        while (!worker.stopRequested) {
            // The loop returns when chill() returns false.
            if (!worker.chill())
                return;
            DrawingHost host = drawingHost;
            Bitmap bmp = null;
            long drawingNum = 0;
            // The host is asked for a changed area only while sending is on and the session is
            // connected.
            if (sending && host != null && state.get() == 2) {
                drawingNum = host.getDrawingNum();
                bmp = host.copyFrontRect(drawingNum, rect);
            }
            // idle feeds isFinished: true after a pass that sent nothing.
            idle = bmp == null;
            if (bmp != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Quality comes from the config; the bitmap is recycled as soon as it is
                // compressed.
                bmp.compress(Bitmap.CompressFormat.WEBP, (int) coreDBService.imageQuality.get(), out);
                bmp.recycle();
                final Map<String, Object> piece = new HashMap<>();
                piece.put("n", drawingNum);
                piece.put("l", (long) rect.left);
                piece.put("t", (long) rect.top);
                piece.put("d", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
                realtimeBytes.addAndGet(out.size());
                final Rect sent = new Rect(rect);
                // The write runs on the main thread and checks state again, because the session
                // may have ended since the piece was taken; dropPendingRect runs either way.
                handler.post(() -> {
                    if (state.get() == 2)
                        outbox().j("drawing").j(String.valueOf(fsKey.incrementAndGet())).m(piece);
                    host.dropPendingRect(sent);
                });
                continue;
            }
            try {
                // the feed interval is in tenths of a second
                Thread.sleep(coreDBService.feedInterval.get() * 100);
            } catch (InterruptedException e) {
                // released
            }
        }
    }

    // the partner's layer pieces and canvas events
    public void listenForDrawing() {
        if (session == null || session.presence == null)
            return;
        listeners.addListener(new ListenerRegistry.ValueListener("Drawing", new Listener(true) {
            @Override
            void child(String key, Object value) {
                // The piece's node is handed null before it is applied; the queue listener's taken
                // set keeps it from being handled twice meanwhile.
                inbox().j("drawing").j(key).m(null);
                DrawingHost host = drawingHost;
                if (!(value instanceof Map) || host == null)
                    return;
                Map<String, Object> piece = (Map<String, Object>) value;
                byte[] data = Base64.decode(String.valueOf(piece.get("d")), Base64.NO_WRAP);
                realtimeBytes.addAndGet(data.length);
                Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                // Bytes that do not decode to a bitmap are counted but not drawn.
                if (bmp != null)
                    host.drawRemoteBitmap(num(piece.get("n")), bmp, (int) num(piece.get("l")), (int) num(piece.get("t")));
            }
        }, inboxPath("drawing"), shard));
        listeners.addListener(new ListenerRegistry.ValueListener("Events", new Listener(true) {
            @Override
            void child(String key, Object value) {
                inbox().j("event").j(key).m(null);
                if (value instanceof Map)
                    onCanvasEvent((Map<String, Object>) value);
            }
        }, inboxPath("event"), shard));
        listeners.addListener(new ListenerRegistry.ValueListener("Version", new VersionCheckListener(this),
                inboxPath("version"), shard));
    }

    private void onCanvasEvent(Map<String, Object> event) {
        // A missing "n" or "e" reads as 0, and an unknown code does nothing.
        long drawingNum = num(event.get("n"));
        lastEvent.set(System.currentTimeMillis());
        drawInDisplay = drawingNum;
        ServiceCallbacks cb = callbacks;
        switch ((int) num(event.get("e"))) {
            case 2:
                drawingVersion = drawingNum;
                if (cb != null)
                    cb.onNewCanvas(drawingNum, (int) num(event.get("w")), (int) num(event.get("h")));
                break;
            case 3:
                // As in startSync, resetPortal and then start() send this side's whole layer to a
                // partner that has become ready.
                if (drawingHost != null)
                    drawingHost.resetPortal();
                start();
                break;
            case 4:
                if (cb != null)
                    cb.setDrawingIndex(drawingNum, true);
                break;
            case 6:
                if (cb != null)
                    cb.finalizeFlattenLayers(drawingNum);
                break;
            default:
                break;
        }
    }

    public void sendDrawingInfo(long drawingNum, int width, int height) {
        sendCanvasEvent(2, drawingNum, width, height);
    }

    private void sendCanvasEvent(int code, long drawingNum, int width, int height) {
        // Events are dropped unless connected; width and height go as longs, like the piece
        // fields.
        if (state.get() != 2)
            return;
        Map<String, Object> event = new HashMap<>();
        event.put("e", (long) code);
        event.put("n", drawingNum);
        event.put("w", (long) width);
        event.put("h", (long) height);
        // fsKey is shared with layer pieces, so event and piece keys keep rising together and
        // never repeat within the run.
        outbox().j("event").j(String.valueOf(fsKey.incrementAndGet())).m(event);
        // the number of the partner's canvas, checked by its VersionCheckListener
        if (code == 2)
            outbox().j("version").m(drawingNum);
        // ready: this side's layer goes to the partner again
        if (code == 3)
            start();
    }

    // chat lines the partner wrote into this user's ring of 50
    public void listenForChat() {
        if (session == null || session.presence == null)
            return;
        // Overrides the snapshot handler itself, so child() is not used here.
        listeners.addListener(new ListenerRegistry.ValueListener("Chat", new Listener(true) {
            @Override
            public void b(c.c.e.p.c_2 snapshot) {
                Object value = snapshot.a.d.getValue();
                Map<String, Object> ring = value instanceof Map ? (Map<String, Object>) value : new HashMap<>();
                taken.retainAll(ring.keySet());
                // every line still there is unread; oldest first from the slot after the last line shown
                int next = msgKey;
                // Slots are scanned from msgKey around the ring: with msgKey 48 and lines in slots
                // 48, 49 and 0, they show in that order and msgKey becomes 1. Empty slots are
                // skipped, and taken stops a line from showing twice.
                for (int i = 0; i < 50; i++) {
                    String slot = String.valueOf((msgKey + i) % 50);
                    Object line = ring.get(slot);
                    if (line == null || !taken.add(slot))
                        continue;
                    inbox().j("msgs").j(slot).m(null);
                    msgUid = session.presence.uid;
                    next = (msgKey + i + 1) % 50;
                    if (callbacks != null)
                        callbacks.showError(String.valueOf(line));
                }
                msgKey = next;
            }
        }, inboxPath("msgs"), shard));
    }

    // the partner's ping, every poll interval
    public void startPing() {
        // Any running ping worker is released first, so only one pings at a time.
        if (secondaryWorker != null)
            secondaryWorker.release();
        secondaryWorker = new BaseWorker() {
            @Override
            public void run() {
                super.run();
                while (chill()) {
                    // The write is posted to the main thread and made only while still connected.
                    handler.post(() -> {
                        if (state.get() == 2) {
                            ping = System.currentTimeMillis();
                            pingValue++;
                            outbox().j("presence").j("ping").m(ping);
                        }
                    });
                    try {
                        // pollInterval is in seconds.
                        Thread.sleep(coreDBService.pollInterval * 1000);
                    } catch (InterruptedException e) {
                        // released
                    }
                }
            }
        };
        secondaryWorker.prepare();
        new Thread(secondaryWorker).start();
    }

    // ends the session when the partner has gone quiet for longer than the timeout
    private final Runnable presenceCheck = new Runnable() {
        @Override
        public void run() {
            if (state.get() != 2 || session == null || session.presence == null)
                return;
            // An active partner gets noChangeTimeOut, a paused one pauseTimeOut, but never less
            // than three poll intervals: a poll interval of 10 gives at least 30000 ms.
            long timeout = session.presence.isactive ? coreDBService.noChangeTimeOut : coreDBService.pauseTimeOut;
            timeout = Math.max(timeout, coreDBService.pollInterval * 3000);
            // The session is ended only while this side is resumed; in the background the check
            // just repeats.
            if (resumed && System.currentTimeMillis() - lastEvent.get() > timeout) {
                endSession(true);
                showError(getString(R.string.partner_lost));
            } else {
                handler.postDelayed(this, timeout);
            }
        }
    };

    public void listenForPresence() {
        // lastEvent is reset so that the first check measures from now; the earlier removal leaves
        // only one check queued.
        lastEvent.set(System.currentTimeMillis());
        handler.removeCallbacks(presenceCheck);
        handler.postDelayed(presenceCheck, coreDBService.noChangeTimeOut);
    }

    public void startSync() {
        // Marks this side as in front, which presenceCheck requires before it ends a session.
        resumed = true;
        if (state.get() == 2) {
            setSessionActive(true);
            listenForPresence();
            // pieces dropped while paused are sent again with the rest of the layer
            if (drawingHost != null)
                drawingHost.resetPortal();
        }
    }

    public void stopSync() {
        // presenceCheck keeps rescheduling but does not end the session while resumed is false.
        resumed = false;
        if (state.get() == 2)
            setSessionActive(false);
    }

    public boolean checkPurchase(String uid, String sku, String token) {
        // A null token matches any token recorded for the sku; only the current user's purchases
        // are checked.
        return uid != null && uid.equals(userId) && purchases.containsKey(sku)
                && (token == null || token.equals(purchases.get(sku)));
    }

    // asks the server to verify a purchase; one it finds not valid is taken back when clawback is set
    public void serverCheck(final String uid, final String sku, final String token, final boolean notify,
                            final boolean clawback, final int attempts) {
        // Calls for a user other than the signed-in one are ignored, including a retry queued
        // before the user changed.
        if (uid == null || !uid.equals(userId))
            return;
        Map<String, Object> data = new HashMap<>();
        data.put("uid", uid);
        data.put("productid", sku);
        data.put("token", token);
        c.c.e.w.g_2 functions = c.c.e.w.g_2.a();
        c.c.e.w.g_2.b(functions, "checkProduct", data, new c.c.e.w.l(), c.c.e.w.g_2.h.a).c(c.c.b.b.m.i.a, task -> {
            if (task.p())
                return;
            Exception e = task.l();
            // An exception that is not a FirebaseFunctionsException is retried while attempts
            // exceeds 1, so attempts 3 allows three calls in all.
            if (!(e instanceof FirebaseFunctionsException) && attempts > 1) {
                serverCheck(uid, sku, token, notify, clawback, attempts - 1);
                return;
            }
            logger.c("CFS - ServerCheck - " + sku + " not valid: " + e);
            if (clawback && callbacks != null)
                callbacks.saveSetting(uid, sku);
            if (notify)
                showError(getString(R.string.purchase_not_valid));
        });
    }

    @Override
    public void start() {
        // Ignored before a connection exists, since sending is only turned on while state is 2.
        sending = state.get() == 2;
    }

    @Override
    public void stop() {
        sending = false;
    }

    @Override
    public void setDelay(int n) {
        // n is a canvas event code, sent with the host's current drawing number and front width
        // and height.
        DrawingHost host = drawingHost;
        if (host != null)
            sendCanvasEvent(n, host.getDrawingNum(), host.getFrontWidth(), host.getFrontHeight());
    }

    @Override
    public boolean isFinished() {
        // True after a sendLayer pass that found nothing to send.
        return idle;
    }

    @Override
    public boolean isRunning() {
        return state.get() == 2 && sending;
    }

    // drops the pieces of this side's layer that the partner has not read yet
    @Override
    public void reset() {
        // The partner's drawing node is handed null only while connected; idle is set either way.
        if (state.get() == 2)
            outbox().j("drawing").m(null);
        idle = true;
    }
}
