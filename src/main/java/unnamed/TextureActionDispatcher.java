/*
 * Packs many unrelated one-argument callbacks into one Kotlin function class, with opcode choosing
 * which one runs. The fragment constructor always picks opcode 11, and the int constructor takes
 * any opcode. The branches check or recycle bitmaps, release cache leases, adjust dialog window
 * params, format bytes, register an encoder listener, look up serializers and log failures. Many
 * branches only accept a Unit and return Unit.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.View;
import android.view.WindowManager;

import com.yy.mediaframework.YMFLiveAPI;
import com.yy.mediaframework.api.IYMFEncoderStatisticListener;
import com.yy.yycampro.baselib.api.home.ITouchService;
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem;
import com.yy.yycampro.home.impl.thunder.texture.processor.ResourceCache;
import com.yy.yycampro.home.main.ui.RightPanelAreaFragment;
import com.yy.yycampro.home.main.ui.startway.pc.PcLiveManager;
import com.yy.yycampro.login.main.TencentLoginManager;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function1;
import kotlin.reflect.KClass;
import kotlin.text.MatchResult;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.PolymorphicSerializer;
import kotlinx.serialization.SerializersKt;
import kotlinx.serialization.builtins.BuiltinSerializersKt;

import tv.athena.klog.api.KLog;

public final class TextureActionDispatcher implements Function1 {
    /**
     * Fixed at construction. Any value outside 0 to 28 reaches the default branch, which casts the
     * argument to Unit and returns Unit.
     */
    public final int opcode;

    /**
     * The fragment is not stored; this constructor only selects opcode 11, the screen-cleaning
     * branch.
     */
    public TextureActionDispatcher(RightPanelAreaFragment rightPanelAreaFragment) {
        this.opcode = 11;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.opcode) {
            case 0:
                Bitmap bitmap = (Bitmap) obj;
                bitmap.getClass();
                // Reports whether the bitmap is still usable. The getClass() call before it forces
                // a NullPointerException for a null bitmap.
                return Boolean.valueOf(!bitmap.isRecycled());
            case 1:
                Bitmap bitmap2 = (Bitmap) obj;
                bitmap2.getClass();
                // Checking isRecycled first turns a repeat request on an already recycled bitmap
                // into a no-op.
                if (!bitmap2.isRecycled()) {
                    bitmap2.recycle();
                }
                return Unit.INSTANCE;
            case 2:
                ResourceCache.Lease lease = (ResourceCache.Lease) obj;
                lease.getClass();
                // Releases the cache lease; case 23 does exactly the same.
                lease.release();
                return Unit.INSTANCE;
            case 3:
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) obj;
                layoutParams.getClass();
                // Removes the dimming behind the window and sets its animation style; case 27
                // applies identical settings.
                layoutParams.dimAmount = 0.0f;
                layoutParams.windowAnimations = 2131951628;
                return Unit.INSTANCE;
            case 4:
                Unit unit = (Unit) obj;
                return Unit.INSTANCE;
            case 5:
                Unit unit2 = (Unit) obj;
                return Unit.INSTANCE;
            case 6:
                // Passes the argument through unchanged; the cast rejects anything that is not a
                // CreatedCloudSession.
                return (CreatedCloudSession) obj;
            case 7:
                Unit unit3 = (Unit) obj;
                ExecutorService executorService = PcLiveManager.singleThreadExecutor;
                return Unit.INSTANCE;
            case 8:
                Unit unit4 = (Unit) obj;
                return Unit.INSTANCE;
            case 9:
                MatchResult matchResult = (MatchResult) obj;
                matchResult.getClass();
                // Returns the matched text of a regex match.
                return matchResult.getValue();
            case 10:
                ResourceItem resourceItem = (ResourceItem) obj;
                resourceItem.getClass();
                // Turns the item's id into text; for example, an id of 42 gives "42".
                return String.valueOf(resourceItem.getId());
            case 11:
                ((View) obj).getClass();
                // The touch service may be missing from the lookup. In that case nothing is
                // cleaned, but Unit is still returned.
                ITouchService iTouchService = (ITouchService) AxisCenter.serviceLookup.getService(ITouchService.class);
                if (iTouchService != null) {
                    iTouchService.cleanScreen(true);
                }
                return Unit.INSTANCE;
            case 12:
                // Formats one byte as two uppercase hex digits; for example, 10 gives "0A" and -1
                // gives "FF".
                return String.format("%02X", Arrays.copyOf(new Object[]{(Byte) obj}, 1));
            case 13:
                IYMFEncoderStatisticListener iYMFEncoderStatisticListener = (IYMFEncoderStatisticListener) obj;
                // Installs the given listener on the shared YMFLiveAPI instance.
                YMFLiveAPI.getInstance().setEncoderStatisticListener(iYMFEncoderStatisticListener);
                return Unit.INSTANCE;
            case 14:
                Unit unit5 = (Unit) obj;
                return Unit.INSTANCE;
            case 15:
                Unit unit6 = (Unit) obj;
                return Unit.INSTANCE;
            case 16:
                Unit unit7 = (Unit) obj;
                return Unit.INSTANCE;
            case 17:
                Void voidR = (Void) obj;
                return Unit.INSTANCE;
            case 18:
                Unit unit8 = (Unit) obj;
                return Unit.INSTANCE;
            case 19:
                Unit unit9 = (Unit) obj;
                return Unit.INSTANCE;
            case 20:
                Unit unit10 = (Unit) obj;
                return Unit.INSTANCE;
            case 21:
                Unit unit11 = (Unit) obj;
                return Unit.INSTANCE;
            case 22:
                Unit unit12 = (Unit) obj;
                return Unit.INSTANCE;
            case 23:
                ResourceCache.Lease lease2 = (ResourceCache.Lease) obj;
                lease2.getClass();
                lease2.release();
                return Unit.INSTANCE;
            case 24:
                Unit unit13 = (Unit) obj;
                return Unit.INSTANCE;
            case 25:
                KClass kClass = (KClass) obj;
                kClass.getClass();
                // serializerOrNull may return null. An interface class then gets a new
                // PolymorphicSerializer built from it, and any other class yields null.
                KSerializer serializerOrNull = SerializersKt.serializerOrNull(kClass);
                if (serializerOrNull == null) {
                    if (JvmClassMappingKt.getJavaClass(kClass).isInterface()) {
                        return new PolymorphicSerializer(kClass);
                    }
                    return null;
                }
                return serializerOrNull;
            case 26:
                KClass kClass2 = (KClass) obj;
                kClass2.getClass();
                KSerializer serializerOrNull2 = SerializersKt.serializerOrNull(kClass2);
                if (serializerOrNull2 == null) {
                    if (JvmClassMappingKt.getJavaClass(kClass2).isInterface()) {
                        serializerOrNull2 = new PolymorphicSerializer(kClass2);
                    } else {
                        serializerOrNull2 = null;
                    }
                }
                // Same lookup as case 25, but a non-null result is made nullable before it is
                // returned, and null stays null.
                if (serializerOrNull2 != null) {
                    return BuiltinSerializersKt.getNullable(serializerOrNull2);
                }
                return null;
            case 27:
                WindowManager.LayoutParams layoutParams2 = (WindowManager.LayoutParams) obj;
                layoutParams2.getClass();
                layoutParams2.dimAmount = 0.0f;
                layoutParams2.windowAnimations = 2131951628;
                return Unit.INSTANCE;
            case 28:
                Throwable th = (Throwable) obj;
                th.getClass();
                // Logs the throwable's message and stack trace under the TextureFrameFacade tag,
                // then returns Unit.
                KLog.e("TextureFrameFacade", "screen-record producer stop request failed: " + th.getMessage(),
                        th, new Object[0]);
                return Unit.INSTANCE;
            default:
                Unit unit14 = (Unit) obj;
                return Unit.INSTANCE;
        }
    }

    public TextureActionDispatcher(int opcode) {
        this.opcode = opcode;
    }
}
