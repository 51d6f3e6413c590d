/*
 * Stand-in for the network stack's marker of classes meant to be removed by the shrinker.
 */
package org.chromium.base.annotations;

public @interface CheckDiscard {
    String value();
}
