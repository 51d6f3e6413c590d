/*
 * Wraps a unix-socket HTTP server implementation that is loaded by reflection and kept in static
 * state. initialize looks up the implementation class through the app's class loader, caches its
 * String constructor in mHttpServerCtor and builds one server for the given socket name. start,
 * stop, testRequest and setUnixSocketGslb then forward to that single instance. Calls therefore
 * must follow initialize. After shutdown both the instance and the constructor are cleared, so
 * initialize is needed again before the server can be used.
 */
package org.chromium.net;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import unnamed.InsetsApplier;

public class CronetHttpServer {
    private static final String TAG = CronetHttpServer.class.getSimpleName();
    private static final String UnixSocketHttpServerClassName = "org.chromium.unix_socket_http_server.UnixSocketHttpServer";
    /**
     * The one shared server. It is null before initialize, after a failed instantiation and after
     * shutdown, and every forwarding method checks it before use.
     */
    private static HttpServer mHttpServer;
    /**
     * Cached constructor that takes the socket name. It is cleared whenever a reflective failure
     * is logged, which sends createHttpServer down its not-init branch.
     */
    private static Constructor<? extends HttpServer> mHttpServerCtor;

    /**
     * Contract the loaded class must meet: initialize casts it with asSubclass, so a class that
     * does not extend HttpServer fails there rather than at first use.
     */
    public static abstract class HttpServer {
        public abstract void setUnixSocketGslb(ICronetHostResolverDelegate delegate);

        public abstract void shutdown();

        public abstract void start();

        public abstract void stop();

        public abstract void testRequest(String host, String method, String headers, String body, String tag);
    }

    /**
     * Instantiation failures are logged, which also clears the constructor, and yield null, so
     * mHttpServer stays null and later calls reach the not-instance branch.
     */
    private static HttpServer createHttpServer(String socketName) {
        Constructor<? extends HttpServer> constructor = mHttpServerCtor;
        if (constructor != null) {
            try {
                return constructor.newInstance(socketName);
            } catch (InstantiationException e) {
                logReflectiveOperationException(UnixSocketHttpServerClassName, true, e);
            } catch (InvocationTargetException e) {
                logReflectiveOperationException(UnixSocketHttpServerClassName, true, e);
            } catch (IllegalAccessException e) {
                logReflectiveOperationException(UnixSocketHttpServerClassName, true, e);
            }

            return null;
        } else {
            // Reached when no constructor is cached, that is before initialize found one, after a
            // logged reflective failure, or after release.
            InsetsApplier.throwRuntime("not init!");
            return null;
        }
    }

    private static synchronized void destroyHttpServer() {
        if (mHttpServer != null) {
            mHttpServer = null;
        }

    }


    private static synchronized void destroyHttpServerCtor() {
        if (mHttpServerCtor != null) {
            mHttpServerCtor = null;
        }

    }

    /**
     * Only the first successful creation is kept: a later initialize with another socket name
     * replaces the constructor but leaves the existing server in place.
     */
    private static synchronized void initHttpServer(String socketName) {
        if (mHttpServer == null) {
            mHttpServer = createHttpServer(socketName);
        }

    }

    // Loads the unix socket server implementation reflectively from the app's class loader.
    public static boolean initialize(Context context, String unixSocketName) {
        ClassLoader classLoader = context.getClassLoader();

        try {
            // The class name is fixed, so this succeeds only when that class is on the app's
            // classpath and declares a public constructor taking one String.
            mHttpServerCtor = classLoader.loadClass(UnixSocketHttpServerClassName).asSubclass(HttpServer.class).getConstructor(String.class);
            // True is returned once the constructor is found; instantiation errors are caught
            // inside createHttpServer, so a true result can still leave no server.
            initHttpServer(unixSocketName);
            return true;
        } catch (NoSuchMethodException e) {
            logReflectiveOperationException(UnixSocketHttpServerClassName, true, e);
        } catch (ClassNotFoundException e) {
            logReflectiveOperationException(UnixSocketHttpServerClassName, true, e);
        }

        return false;
    }

    /**
     * Every caller passes true, so the error log runs; the other branch logs only when the tag is
     * loggable at level 3, Log.DEBUG. Either way the cached constructor is dropped.
     */
    private static void logReflectiveOperationException(String providerClassName, boolean shouldBeAvailable, Exception e) {
        if (shouldBeAvailable) {
            Log.e(TAG, "Unable to load provider class: " + providerClassName, e);
        } else if (Log.isLoggable(TAG, 3)) {
            Log.d(TAG, "Tried to load " + providerClassName + " provider class but it wasn't included in the app classpath");
        }

        destroyHttpServerCtor();
    }

    /**
     * Drops the server reference without calling its shutdown; shutdown() does that first and then
     * calls this.
     */
    private static void release() {
        destroyHttpServer();
        destroyHttpServerCtor();
    }

    /**
     * The delegate goes to the current server only; with no server it is neither stored nor
     * applied later, so it must be set after initialize.
     */
    public static void setUnixSocketGslb(ICronetHostResolverDelegate delegate) {
        if (mHttpServer != null) {
            mHttpServer.setUnixSocketGslb(delegate);
        } else {
            InsetsApplier.throwRuntime("Not instance unix socket http server.");
        }

    }

    /**
     * Unlike start and stop, this tolerates a missing server and still clears all state, so
     * repeated calls are harmless.
     */
    public static void shutdown() throws RuntimeException {
        if (mHttpServer != null) {
            mHttpServer.shutdown();
        }

        release();
    }

    public static void start() throws RuntimeException {
        if (mHttpServer != null) {
            mHttpServer.start();
        } else {
            InsetsApplier.throwRuntime("Not instance unix socket http server.");
        }

    }

    public static void stop() throws RuntimeException {
        if (mHttpServer != null) {
            mHttpServer.stop();
        } else {
            InsetsApplier.throwRuntime("Not instance unix socket http server.");
        }

    }

    /**
     * Arguments pass straight through to the loaded implementation; this wrapper adds no checks of
     * its own.
     */
    public static void testRequest(String host, String method, String headers, String body, String tag) throws RuntimeException {
        if (mHttpServer != null) {
            mHttpServer.testRequest(host, method, headers, body, tag);
            return;
        }
        InsetsApplier.throwRuntime("Not instance unix socket http server.");
    }
}
