/*
 * Stand-in for the protocol SDK's event watcher.
 */
package com.yyproto.api.base;

public interface IWatcher {
}
