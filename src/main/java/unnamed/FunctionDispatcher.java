/*
 * Packs many small one-argument lambdas into one Function1 class, and the kind given to the
 * constructor picks which branch invoke runs. Most kinds cast their argument and return Unit.
 * Others turn numbers and bytes into hex text, encode a key/value pair for a URL query, or map a
 * Character through InstantKt. The rest configure an HTTP client: content negotiation, default
 * request headers, logging and JSON options. Kind 20 builds its JSON format by creating a
 * dispatcher of kind 23, so those two branches must stay in step.
 */
package unnamed;

import android.view.View;
import android.view.WindowManager;

import com.yy.yycampro.home.main.HomeActivity;

import io.ktor.client.plugins.logging.LogLevel;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.time.InstantKt;

import tv.athena.klog.api.KLog;
import io.ktor.http.ContentType;

public final class FunctionDispatcher implements Function1 {
    /**
     * Set once at construction and never changed; 0 to 28 have their own branch, and every other
     * value, negative ones included, falls to the final Character branch.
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
            case 14:
                ReadyState readyState = (ReadyState) obj;
                // Returns what getReady yields rather than Unit, so this kind hands a value back
                // to its caller.
                return readyState.getReady();
            case 15:
                Unit unit12 = (Unit) obj;
                return Unit.INSTANCE;
            case 16:
                io.ktor.client.a client = (io.ktor.client.a) obj;
                AtomicIntegerFieldUpdater atomicIntegerFieldUpdater = io.ktor.client.a.l;
                client.getClass();
                // Hands the client to the plugin helper; the result is Unit whatever that call
                // does.
                io.ktor.client.plugins.g.a(client);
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
                String encode = UrlCodec.encode(str, true);
                Object second = pair.getSecond();
                // A null second yields only the encoded key with no '=', so Pair("debug", null)
                // gives a bare flag while Pair("page", 2) gives key=value text built from the
                // encoded "page" and "2".
                if (second != null) {
                    encode = encode + '=' + UrlCodec.encode(String.valueOf(second), true);
                }
                return encode;
            case 20:
                io.ktor.client.plugins.contentnegotiation.a receiver2 = (io.ktor.client.plugins.contentnegotiation.a) obj;
                HttpParams httpParams = HttpParams.Companion;
                receiver2.getClass();
                // JSON settings come from kind 23: unknown keys ignored, lenient parsing, compact
                // output.
                JsonFormat json = JsonFactory.create(new FunctionDispatcher(23));
                int flags = JsonSupport.flags;
                ContentType contentType = ((ContentType.Presets) null).json;
                contentType.getClass();
                io.ktor.serialization.kotlinx.c converter = new io.ktor.serialization.kotlinx.c(json);
                TypeMatcher ignoredTypes = contentType.matches(contentType) ? DefaultTypeMatcher.INSTANCE : new SingleTypeMatcher(contentType);
                io.ktor.client.plugins.contentnegotiation.a.a_2 config = new io.ktor.client.plugins.contentnegotiation.a.a_2(converter, contentType, ignoredTypes);
                // Appends to the registration list in b, so each call adds one more entry.
                receiver2.b.add(config);
                return Unit.INSTANCE;
            case 21:
                io.ktor.client.plugins.d_2.a receiver3 = (io.ktor.client.plugins.d_2.a) obj;
                HttpParams httpParams2 = HttpParams.Companion;
                receiver3.getClass();
                ContentType contentType2 = ((ContentType.Presets) null).json;
                contentType2.getClass();
                StringListMap requestHeaders = receiver3.a();
                List defaultEntries = HeaderDefaults.entries;
                // setValue replaces any Content-Type already present, while Accept uses addValue
                // and keeps earlier values beside the JSON type.
                requestHeaders.setValue("Content-Type", contentType2.toString());
                receiver3.a().addValue("Accept", contentType2.toString());
                StringListMap headers = receiver3.a;
                headers.getClass();
                Map headerValues = headers.valueMap;
                // version and platform are added only when absent, so values a caller set earlier
                // win; version is the app's version name and platform is the fixed "1".
                if (!headerValues.containsKey("version")) {
                    headers.addValue("version", VersionUtils.of(AppContextHolder.getAppContext()).getVersionName());
                }
                if (!headerValues.containsKey("platform")) {
                    headers.addValue("platform", "1");
                }
                return Unit.INSTANCE;
            case 22:
                LoggingConfig logging = (LoggingConfig) obj;
                HttpParams httpParams3 = HttpParams.Companion;
                logging.getClass();
                logging.defaultSettings = new HttpParams.HttpLogger();
                LogLevel logLevel = LogLevel.ALL;
                logLevel.getClass();
                // LogLevel.ALL is Ktor's fullest level, covering headers and bodies.
                logging.level = logLevel;
                return Unit.INSTANCE;
            case 23:
                JsonOptions options = (JsonOptions) obj;
                HttpParams httpParams4 = HttpParams.Companion;
                options.getClass();
                options.ignoreUnknownKeys = true;
                options.lenient = true;
                options.prettyPrint = false;
                return Unit.INSTANCE;
            case 24:
                Object[] args = new Object[1];
                final byte byteValue = ((Byte) obj).byteValue();
                args[0] = Byte.valueOf(byteValue);
                // %02x on a Byte prints two lowercase hex digits and Formatter adds 256 to
                // negatives, so 10 gives "0a" and (byte) -1 gives "ff".
                String format = String.format("%02x", Arrays.copyOf(args, 1));
                return format;
            case 25:
                return InstantKt.b((Character) obj);
            case 26:
                return InstantKt.e((Character) obj);
            case 27:
                return InstantKt.c((Character) obj);
            case 28:
                return InstantKt.a((Character) obj);
            default:
                return InstantKt.f((Character) obj);
        }
    }
}
