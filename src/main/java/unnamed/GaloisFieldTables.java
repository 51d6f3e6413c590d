/*
 * Fills both tables once: expTable[i] is 2 to the power i, and logTable inverts it. Each step
 * doubles the value and XORs in 301 once it passes 255, so expTable[8] is 256 ^ 301 = 45.
 * logTable[0] stays 0.
 */
package unnamed;

// Log and exponent tables for GF(256) with the reduction polynomial 0x12d
public final class GaloisFieldTables {

    public static final int[] logTable;

    public static final int[] expTable;

    static {
        int[] logs = new int[256];
        logTable = logs;
        int[] exps = new int[255];
        expTable = exps;
        int value = 1;
        for (int exponent = 0; exponent < 255; exponent++) {
            exps[exponent] = value;
            logs[value] = exponent;
            value <<= 1;
            if (value >= 256) {
                value ^= 301;
            }
        }
    }
}
