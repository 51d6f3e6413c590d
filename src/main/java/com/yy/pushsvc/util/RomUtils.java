/*
 * The device's system build, as reported to the push statistics.
 */
package com.yy.pushsvc.util;

import android.os.Build;

public class RomUtils {
    public static class RomInfo {
        public final String name;
        public final String version;

        RomInfo(String name, String version) {
            this.name = name;
            this.version = version;
        }

        public String display() {
            // Manufacturer and build display id, joined by one space.
            return name + " " + version;
        }

        @Override
        public String toString() {
            return display();
        }
    }

    public static RomInfo getRomInfo() {
        // Built fresh on each call from Build.MANUFACTURER and Build.DISPLAY, whose text the
        // device vendor sets.
        return new RomInfo(Build.MANUFACTURER, Build.DISPLAY);
    }
}
