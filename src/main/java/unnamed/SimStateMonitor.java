/*
 * Process-wide singleton that, when a JSON config enables it, registers a receiver for SIM state
 * change broadcasts and records the states it sees other than LOADED. applyConfig reads three
 * on/off flags and registers or unregisters the receiver according to the second flag. The inner
 * receiver updates the outer instance's state and receivedValues. Once state becomes 1, the
 * receiver ignores later broadcasts.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import java.util.HashSet;

import org.json.JSONObject;

public class SimStateMonitor {
    public static volatile SimStateMonitor instance = null;
    public BroadcastReceiver receiver;
    /**
     * 0 while watching and 1 once monitoring has ended; the receiver sets it.
     */
    public int state;
    public boolean smsEnabled;
    public boolean flagEnabled;
    public boolean optionEnabled;
    /**
     * Non-LOADED SIM states seen by the receiver; nothing here ever clears it.
     */
    public HashSet receivedValues;

    /**
     * Double-checked locking on the volatile field builds the monitor once, and its fields are set
     * before it is published.
     */
    public static SimStateMonitor getInstance() {
        if (instance == null) {
            synchronized (SimStateMonitor.class) {
                if (instance == null) {
                    SimStateMonitor monitor = new SimStateMonitor();
                    monitor.state = 0;
                    monitor.smsEnabled = false;
                    monitor.flagEnabled = false;
                    monitor.optionEnabled = false;
                    monitor.receivedValues = new HashSet();
                    instance = monitor;
                }
            }
        }
        return instance;
    }


    public final void applyConfig(Context context, JSONObject object) {
        // Each flag is true only when its key holds exactly 1; a missing key or any other number
        // leaves it false.
        flagEnabled = object.optInt("1", 0) == 1;
        smsEnabled = object.optInt("2", 0) == 1;
        optionEnabled = object.optInt("3", 0) == 1;
        // With the second flag off, an existing receiver is unregistered and dropped; if
        // unregistering throws, the receiver reference stays set.
        if (!smsEnabled) {
            if (receiver == null) {
                return;
            }
            try {
                context.unregisterReceiver(receiver);
                receiver = null;
                return;
            } catch (Throwable unused) {
                return;
            }
        }
        // A receiver is created only when none exists, so repeated applyConfig calls don't
        // register a second one.
        if (receiver == null) {
            try {
                receiver = new SimStateReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.intent.action" +
                        ".SIM_STATE_CHANGED");
                context.registerReceiver(receiver, intentFilter);
            } catch (Throwable unused) {
            }
        }
    }

    public class SimStateReceiver extends BroadcastReceiver {
        public SimStateReceiver() {
        }


        @Override
        public final void onReceive(Context context, Intent intent) {
            // Reads the SIM state string from the "ss" extra.
            String originalState = intent.getStringExtra("ss");
            HashSet hashSet = receivedValues;
            if (state == 1) {
                return;
            }
            // A missing or empty extra also ends monitoring, without recording anything.
            if (TextUtils.isEmpty(originalState)) {
                state = 1;
                return;
            }
            // Any state other than "LOADED" is remembered and ends monitoring.
            if (!"LOADED".equals(originalState)) {
                state = 1;
                hashSet.add(originalState);
                return;
            }
            // A LOADED broadcast ends monitoring only when receivedValues already holds a recorded
            // state.
            if (!hashSet.isEmpty()) {
                state = 1;
            }
        }
    }
}
