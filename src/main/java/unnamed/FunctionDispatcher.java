/*
 * Packs many small one-argument lambdas into one Function1 class, and the kind given to the
 * constructor picks which branch invoke runs. Most kinds cast their argument and return Unit;
 * others turn numbers and bytes into hex text, encode a key/value pair for a URL query, or log the
 * launch guide's swallowed click.
 */
package unnamed;

import android.view.View;
import android.view.WindowManager;

import com.yy.yycampro.home.main.HomeActivity;

import io.ktor.http.CodecsKt;

import java.util.Arrays;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import tv.athena.klog.api.KLog;

public final class FunctionDispatcher implements Function1 {
    /**
     * Set once at construction and never changed; a kind without its own branch returns Unit.
     */
    public final int kind;

    public FunctionDispatcher(int i) {
        this.kind = i;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // Each branch casts obj to the type it expects, so the wrong type for a kind throws
        // ClassCastException; the bare getClass calls only throw NullPointerException for a null
        // argument.
        switch (this.kind) {
            case 0:
                Unit unit = (Unit) obj;
                return Unit.INSTANCE;
            case 1:
                Unit unit2 = (Unit) obj;
                return Unit.INSTANCE;
            case 2:
                Unit unit3 = (Unit) obj;
                return Unit.INSTANCE;
            case 3:
                Unit unit4 = (Unit) obj;
                return Unit.INSTANCE;
            case 4:
                WindowManager.LayoutParams receiver = (WindowManager.LayoutParams) obj;
                receiver.getClass();
                return Unit.INSTANCE;
            case 5:
                Unit unit5 = (Unit) obj;
                return Unit.INSTANCE;
            case 6:
                Unit unit6 = (Unit) obj;
                return Unit.INSTANCE;
            case 7:
                // Joins "0x" with Integer.toHexString, which gives "ff" for 255 and "ffffffff" for
                // -1.
                return CommonHelpers.concatTwo("0x", Integer.toHexString((Integer) obj));
            case 8:
                Unit unit7 = (Unit) obj;
                return Unit.INSTANCE;
            case 9:
                final View it = (View) obj;
                int defaultValue = HomeActivity.DEFAULT_VALUE;
                it.getClass();
                // Logs the click and does nothing else with the view.
                KLog.i("HomeActivity", "initLaunchGuideView:  拦截了点击事件 ");
                return Unit.INSTANCE;
            case 10:
                Unit unit8 = (Unit) obj;
                return Unit.INSTANCE;
            case 11:
                Unit unit9 = (Unit) obj;
                return Unit.INSTANCE;
            case 12:
                Unit unit10 = (Unit) obj;
                return Unit.INSTANCE;
            case 13:
                Unit unit11 = (Unit) obj;
                return Unit.INSTANCE;
            case 15:
                Unit unit12 = (Unit) obj;
                return Unit.INSTANCE;
            case 17:
                ResourceHolder resourceHolder = (ResourceHolder) obj;
                resourceHolder.getClass();
                return Unit.INSTANCE;
            case 18:
                obj.getClass();
                return Unit.INSTANCE;
            case 19:
                Pair pair = (Pair) obj;
                pair.getClass();
                // The first element must be a String; the second may be any object and becomes
                // text through String.valueOf.
                String str = (String) pair.getFirst();
                String encode = CodecsKt.encodeURLParameter(str, true);
                Object second = pair.getSecond();
                // A null second yields only the encoded key with no '=', so Pair("debug", null)
                // gives a bare flag while Pair("page", 2) gives key=value text built from the
                // encoded "page" and "2".
                if (second != null) {
                    encode = encode + '=' + CodecsKt.encodeURLParameter(String.valueOf(second), true);
                }
                return encode;
            case 24:
                Object[] args = new Object[1];
                final byte byteValue = ((Byte) obj).byteValue();
                args[0] = Byte.valueOf(byteValue);
                // %02x on a Byte prints two lowercase hex digits and Formatter adds 256 to
                // negatives, so 10 gives "0a" and (byte) -1 gives "ff".
                String format = String.format("%02x", Arrays.copyOf(args, 1));
                return format;
            default:
                return Unit.INSTANCE;
        }
    }
}
