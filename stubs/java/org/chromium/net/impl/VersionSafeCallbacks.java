/*
 * Stands in for the network stack's (Cronet build's) wrappers of app-supplied callbacks; only the
 * log one, which hands every line on to the app's ILogDelegate.
 */
package org.chromium.net.impl;

import org.chromium.net.ILogDelegate;

public class VersionSafeCallbacks {
    public static final class LogDelegateWrapper {
        private final ILogDelegate mWrapped;

        public LogDelegateWrapper(ILogDelegate delegate) {
            mWrapped = delegate;
        }

        public void debug(String tag, String msg) {
            mWrapped.debug(tag, msg);
        }

        public void debug(String tag, String msg, Throwable t) {
            mWrapped.debug(tag, msg, t);
        }

        public void error(String tag, String msg) {
            mWrapped.error(tag, msg);
        }

        public void error(String tag, String msg, Throwable t) {
            mWrapped.error(tag, msg, t);
        }

        public void info(String tag, String msg) {
            mWrapped.info(tag, msg);
        }

        public void info(String tag, String msg, Throwable t) {
            mWrapped.info(tag, msg, t);
        }

        public void verbose(String tag, String msg) {
            mWrapped.verbose(tag, msg);
        }

        public void verbose(String tag, String msg, Throwable t) {
            mWrapped.verbose(tag, msg, t);
        }

        public void warn(String tag, String msg) {
            mWrapped.warn(tag, msg);
        }

        public void warn(String tag, String msg, Throwable t) {
            mWrapped.warn(tag, msg, t);
        }
    }
}
