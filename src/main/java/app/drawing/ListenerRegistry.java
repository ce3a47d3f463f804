/*
 * Tracks database listeners in a map keyed by name, each wrapper attaching and detaching itself
 * and remembering whether it currently is attached. ValueListener and ChildListener register
 * against a path in either the default or a named database, while QueryListener registers against
 * a prebuilt query object. A wrapper with a positive timeout carries a Runnable that addListener
 * posts to the handler after attaching. addListener and removeListener cancel that Runnable before
 * detaching a wrapper that is being replaced or removed.
 */
package app.drawing;

import android.os.Handler;

import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;

/*
 * Keeps database listeners by name. Adding a listener under a name already in use
 * detaches the previous one first; listeners are only attached while the registry is active.
 */

public class ListenerRegistry {

    public c.c.e.o.d_2 logger = c.c.e.o.d_2.b();
    /**
     * At most one wrapper per name; addListener cancels and detaches the old one before its entry
     * is overwritten.
     */
    public final HashMap<String, BaseListener> listeners = new HashMap<>();

    public static class ValueListener extends BaseListener {
        public c.c.e.o.d_2 logger = c.c.e.o.d_2.b();

        public String name;
        /**
         * Set by addListener to the registration time in milliseconds, whether or not the registry
         * is active.
         */
        public long timestamp;
        /**
         * Zero means no timed callback; only the timeout constructor sets a positive value.
         */
        public long timeout;
        /**
         * Makes repeated attach or detach calls no-ops, so each registration is added or removed
         * once.
         */
        public boolean attached;
        public String path;
        /**
         * Null selects AccountManager.getDatabase(), otherwise the named database; attach and
         * detach choose the same way, so removal targets the database the listener was added to.
         */
        public String database;
        public Runnable callback;
        public c.c.e.p.v listener;

        /**
         * Rejects a null name, listener or path; the wrapper starts detached with no timeout,
         * callback or database.
         */
        public ValueListener(String name, c.c.e.p.v listener, String path) {
            super();
            if (name == null)
                throw new IllegalArgumentException("DBListener - name is null");
            if (listener == null)
                throw new IllegalArgumentException("DBListener - null listener value");
            if (path == null)
                throw new IllegalArgumentException("DBListener - path is null");

            this.name = name;
            this.listener = listener;
            this.path = path;
            this.database = null;
            this.timeout = 0;
            this.attached = false;
        }

        /**
         * A timed listener needs a callback and a timeout above zero; for example a timeout of 0
         * or -1 throws.
         */
        public ValueListener(String name, c.c.e.p.v listener, String path, long timeout,
                             Runnable callback) {
            this(name, listener, path);
            if (callback == null)
                throw new IllegalArgumentException("DBListener - callback is null");
            if (timeout <= 0)
                throw new IllegalArgumentException("DBListener - timeout invalid");
            this.timeout = timeout;
            this.callback = callback;
        }

        /**
         * Same as the base constructor but bound to a named database, which must not be null.
         */
        public ValueListener(String name, c.c.e.p.v listener, String path, String database) {
            this(name, listener, path);
            if (database == null)
                throw new IllegalArgumentException("DBListener - database string is null");
            this.database = database;
        }

        @Override
        public String getName() {
            return name;
        };
        
        @Override
        public long getTimestamp() {
            return timestamp;
        };

        @Override
        public long getTimeout() {
            return timeout;
        };

        @Override
        public boolean isAttached() {
            return attached;
        };

        @Override
        public Runnable getCallback() {
            return callback;
        };

        @Override
        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        };

        /**
         * Does nothing unless attached; attached is cleared only after the removal calls return.
         */
        @Override
        public void detach() {
            if (!attached)
                return;

            FirebaseDatabase db;
            if (database == null) {
                logger.c((new StringBuilder()).append("Remove listener: ").append(path).toString());
                db = AccountManager.getDatabase();
            } else {
                logger.c((new StringBuilder()).append("Remove listener: ")
                        .append(database).append(path).toString());
                db = AccountManager.getDatabase(database);
            }

            db.b(path).f(listener);
            attached = false;
        }

        @Override
        public void attach() {
            if (attached)
                return;

            FirebaseDatabase db;
            if (database == null) {
                logger.c((new StringBuilder()).append("Set listener: ").append(path).toString());
                db = AccountManager.getDatabase();
            } else {
                logger.c((new StringBuilder()).append("Set listener: ")
                        .append(database).append(path).toString());
                db = AccountManager.getDatabase(database);
            }
            // attached is set only after registration, so an exception here leaves the wrapper
            // detached and a later attach tries again.
            c.c.e.p.p listenRef = db.b(path);
            listenRef.a(new c.c.e.p.z.s0(listenRef.a, listener, listenRef.c()));
            attached = true;
        }
    }

    /**
     * Unlike ValueListener, the constructor does not check name or listener, timeout stays 0 and
     * getCallback returns null, so the registry never schedules anything for it.
     */
    public static class ChildListener extends BaseListener {
        public c.c.e.o.d_2 logger = c.c.e.o.d_2.b();

        public String name;
        public long timestamp;
        public long timeout;
        public boolean attached;
        public String path;
        public String database;
        public c.c.e.p.a_2 listener;

        public ChildListener(String name, c.c.e.p.a_2 listener, String path,
                String database) {
            super();
            if (path == null)
                throw new IllegalArgumentException("DBListener - path is null");

            this.name = name;
            this.listener = listener;
            this.path = path;
            this.database = null;
            this.timeout = 0;
            this.attached = false;

            // The database string is required, so the default-database branches in attach and
            // detach run only if the public field is set to null later.
            if (database == null)
                throw new IllegalArgumentException("DBListener - database string is null");
            this.database = database;
        }

        @Override
        public String getName() {
            return name;
        };
        
        @Override
        public long getTimestamp() {
            return timestamp;
        };

        @Override
        public long getTimeout() {
            return timeout;
        };

        @Override
        public boolean isAttached() {
            return attached;
        };

        @Override
        public Runnable getCallback() {
            return null;
        };

        @Override
        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        };

        @Override
        public void detach() {
            if (!attached)
                return;

            FirebaseDatabase db;
            if (database == null) {
                logger.c((new StringBuilder()).append("Remove child listener: ").append(path).toString());
                db = AccountManager.getDatabase();
            } else {
                logger.c((new StringBuilder()).append("Remove child listener: ")
                        .append(database).append(path).toString());
                db = AccountManager.getDatabase(database);
            }

            c.c.e.p.p listenRef = db.b(path);
            // A null listener throws before attached is cleared, leaving the wrapper marked as
            // attached.
            if (listener == null)
                throw new NullPointerException("listener must not be null");
            listenRef.g(new c.c.e.p.z.b_2(listenRef.a, listener, listenRef.c()));
            attached = false;
        }

        @Override
        public void attach() {
            if (attached)
                return;

            FirebaseDatabase db;
            if (database == null) {
                logger.c((new StringBuilder()).append("Set child listener: ").append(path).toString());
                db = AccountManager.getDatabase();
            } else {
                logger.c((new StringBuilder()).append("Set child listener: ")
                        .append(database).append(path).toString());
                db = AccountManager.getDatabase(database);
            }
            c.c.e.p.p listenRef = db.b(path);
            listenRef.a(new c.c.e.p.z.b_2(listenRef.a, listener, listenRef.c()));
            attached = true;
        }
    }

    /**
     * Registers against a query object instead of a path; these overrides never read the path
     * passed to the parent, and the inherited checks still demand a positive timeout and a
     * callback.
     */
    public static class QueryListener extends ValueListener {
        public c.c.e.o.d_2 queryLogger = c.c.e.o.d_2.b();

        public c.c.e.p.p query;

        public QueryListener(String name, c.c.e.p.v listener, c.c.e.p.p query,
                long timeout, Runnable callback) {
            super(name, listener, "dummy", timeout, callback);
            this.query = query;
        }

        @Override
        public void detach() {
            if (!attached)
                return;

            queryLogger.c((new StringBuilder()).append("Remove query listener: ").append(name).toString());
            query.f(listener);
            attached = false;
        }

        @Override
        public void attach() {
            if (attached)
                return;

            queryLogger.c((new StringBuilder()).append("Set query listener: ").append(name).toString());
            query.a(new c.c.e.p.z.s0(query.a, listener, query.c()));
            attached = true;
        }
    }

    /**
     * Name is the map key, a timeout above zero means getCallback is posted to the handler, and
     * attach and detach switch the listener on and off.
     */
    public static abstract class BaseListener {

        public abstract String getName();

        public abstract long getTimestamp();

        public abstract long getTimeout();

        public abstract boolean isAttached();

        public abstract Runnable getCallback();

        public abstract void setTimestamp(long time);

        public abstract void detach();

        public abstract void attach();
    }

    /**
     * While false, addListener stores listeners without attaching them or scheduling callbacks;
     * nothing in this class attaches stored listeners later.
     */
    public boolean active = false;
    /**
     * Created with no Looper argument, so it is bound to the constructing thread's looper and
     * timeout callbacks run on that thread.
     */
    public final Handler handler = new Handler();

    public void addListener(BaseListener listener) {

        BaseListener listen = listeners.get(listener.getName());

        // replace any listener registered under the same name
        if (listen != null) {
            // removeCallbacks matches by Runnable identity, so only the old wrapper's pending
            // callback is cancelled.
            if (listen.getTimeout() > 0 && listen.getCallback() != null)
                handler.removeCallbacks(listen.getCallback());
            listen.detach();
        }
        
        listener.setTimestamp(System.currentTimeMillis());

        listeners.put(listener.getName(), listener);
        logger.c((new StringBuilder()).append("Listeners - Add: ").append(listener.getName())
                .append(" TO: ").append(listener.getTimeout()).toString());

        if (active) {
            listener.attach();
            // The callback runs once, timeout milliseconds after attaching; with a timeout of
            // 30000 it fires 30 seconds later unless the name is removed or replaced first.
            if (listener.getTimeout() > 0)
                handler.postDelayed(listener.getCallback(), listener.getTimeout());
        }
    }

    /**
     * True for any registered name, attached or not.
     */
    public boolean hasListener(String name) {
        return (listeners.get(name) != null);
    }

    /**
     * A name that is not registered only produces the log line; a null name throws.
     */
    public void removeListener(String name) {
        if (name == null)
            throw new IllegalArgumentException("ListMangr Remove - name is null");

        logger.c((new StringBuilder()).append("Listeners - Remove: ").append(name).toString());

        // remove the listener registered under this name if it exists
        BaseListener listen = listeners.get(name);
        if (listen != null) {
            if (listen.getTimeout() > 0 && listen.getCallback() != null)
                handler.removeCallbacks(listen.getCallback());
            listen.detach();
        }
        listeners.remove(name);
    }


}
