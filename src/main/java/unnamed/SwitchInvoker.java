/*
 * Supplies many small no-argument actions through one Function0, picking the action by the kind
 * given to the constructor. Results vary by kind: new helper objects, service lookups, a clock
 * reading, a boolean, a string built from a byte table, GL or EGL state, or Unit for side effects
 * only. Kinds 8 and 12 read the current GL and EGL context, so they give meaningful results only
 * on a thread that has one current. Any kind above 17 falls through to the camera service lookup.
 */
package unnamed;

import android.opengl.EGL14;
import android.opengl.GLES20;

import com.yy.yycampro.baselib.api.login.ILoginService;
import com.yy.yycampro.home.main.beauty.adapter.YLKCameraAdapter;
import com.yy.yycampro.home.main.beauty.user.ScreenShotHttpHelper;
import com.yy.yycampro.home.main.ui.startway.ndi.NdiOutputConnection;
import com.yy.yycampro.login.main.WeChatManager;

import java.util.TimeZone;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;

import tv.athena.klog.api.KLog;

public final class SwitchInvoker implements Function0 {
    public final int kind;

    public SwitchInvoker(int i) {
        this.kind = i;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                // Builds a fixed 35-byte table, then transforms it in two passes before taking a
                // slice of it.
                byte[] data = new byte[35];
                int i = 0;
                data[0] = 65;
                data[1] = 104;
                data[2] = 78;
                data[3] = 121;
                data[4] = 108;
                data[5] = 72;
                data[6] = 112;
                data[7] = 66;
                data[8] = 74;
                data[9] = 108;
                data[10] = 83;
                data[11] = 97;
                data[12] = 64;
                data[13] = 22;
                data[14] = 122;
                data[15] = 91;
                data[16] = 103;
                data[17] = 50;
                data[18] = 104;
                data[19] = 10;
                data[20] = 48;
                data[21] = 110;
                data[22] = 3;
                data[23] = 100;
                data[24] = 10;
                data[25] = 58;
                data[26] = 44;
                data[27] = 60;
                data[28] = 58;
                data[29] = 102;
                data[30] = 43;
                data[31] = 46;
                data[32] = 109;
                data[33] = 109;
                data[34] = 101;
                // The loop over bytes 16..31 must run first: each is XORed with 0x17 and with the
                // byte 16 places earlier while bytes 0..15 are still untouched. Only afterwards
                // are bytes 0..15 XORed with 0x23. Swapping the two loops would change bytes
                // 16..31.
                for (int j = 16; j < 32; j++) {
                    data[j] = (byte) (data[j] ^ 0x17 ^ data[j - 16]);
                }
                for (; i < 16; i++) {
                    data[i] ^= 0x23;
                }
                // until(9, 29) excludes its end, so bytes 9 through 28 are kept, 20 in all.
                // ISO-8859-1 maps each byte to one char, so the string has 20 characters.
                byte[] slice = ArraysKt.sliceArray(data, RangesKt.until(9, 29));
                return new String(slice, Charsets.ISO_8859_1);
            }
            case 2:
                return new ScreenShotHttpHelper();
            case 3: {
                // The time zone read does not affect the result, which is the wall-clock time in
                // milliseconds, boxed as a Long.
                TimeZone timeZone = TimeZone.getTimeZone("GMT");
                return System.currentTimeMillis();
            }
            case 5:
                return Boolean.TRUE;
            case 6:
            // Kinds 6, 9 and 10 do nothing and only return Unit.
            case 9:
            case 10:
                return Unit.INSTANCE;
            case 7:
                NdiOutputConnection.Companion.getInstance().initNdi();
                return Unit.INSTANCE;
            case 8:
                // Returns a log line combining the GL version and renderer strings of the current
                // context.
                return "GL\u521d\u59cb\u5316 version=" + GLES20.glGetString(GLES20.GL_VERSION) + " renderer="
                        + GLES20.glGetString(GLES20.GL_RENDERER);
            case 11:
                return null;
            case 12:
                return EGL14.eglGetCurrentContext();
            case 13: {
                ILoginService service = LoginServiceProvider.INSTANCE.getLoginService();
                // Gives 0 when no login service is available instead of failing.
                return service != null ? service.getUid() : 0L;
            }
            case 14: {
                // Only the log call has an effect.
                KLog.i("WXEntryActivity", "showWaitingDialog callback");
                return Unit.INSTANCE;
            }
            case 15:
                return WeChatManager.Companion.getInstance();
            case 17:
                return YLKCameraAdapter.lookupThunderApi();
            default:
                // Handles kind 18 and any other value not listed above.
                return YLKCameraAdapter.lookupCameraProSetService();
        }
    }
}
