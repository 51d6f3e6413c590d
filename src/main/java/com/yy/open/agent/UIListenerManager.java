/*
 * Declares a final holder whose static initializer builds a SparseArray, plus an empty Req.
 */
package com.yy.open.agent;

import android.util.SparseArray;

final class UIListenerManager {

    static {
        new SparseArray<>();
    }

    public static final class Req {

    }
    
    
}
