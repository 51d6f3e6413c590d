/*
 * Builds a changed copy of a Camera2ControlRequestSnapshot that carries the stored pair in one of
 * two slots chosen by mode. The other copy arguments are left at null, zero or false.
 */
package unnamed;

import java.util.function.UnaryOperator;

import kotlin.Pair;

public final class ConfigUpdateOperator implements UnaryOperator<Camera2ControlRequestSnapshot> {

    public final Pair pair;
    public final int mode;

    public ConfigUpdateOperator(Pair pair, int mode) {
        this.mode = mode;
        this.pair = pair;
    }

    @Override
    public Camera2ControlRequestSnapshot apply(Camera2ControlRequestSnapshot current) {
        // Mode 0 puts pair in the twentieth argument after current. Any other mode puts it in the
        // twenty-first and uses a different trailing int.
        switch (mode) {
            case 0:
                return Camera2ControlRequestSnapshot.copy(current, null, 0f, false, 0f,
                        0f, false, 0f, false, 0f, false,
                        null, null, 0f, false, null,
                        false, false, false, false, pair,
                        null, null, 7340031);
            default:
                return Camera2ControlRequestSnapshot.copy(current, null, 0f, false, 0f,
                        0f, false, 0f, false, 0f, false,
                        null, null, 0f, false, null,
                        false, false, false, false, null,
                        pair, null, 6291455);
        }
    }

}
