/*
 * One Function0 class serves as four deferred calls: each constructor fixes kind and packs its
 * arguments into intArg, first and second, and invoke switches on kind to cast them back and make
 * the call. The same fields hold different types per kind, so the casts in invoke must match the
 * constructor that set kind.
 */
package unnamed;

import android.util.Size;

import com.yy.yycampro.home.main.ui.startway.pc.PcLiveManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;

public final class Function0Dispatcher implements Function0 {

    /**
     * Constructors set 0 to 3; invoke treats any value other than 0, 1 or 2 as the video processor
     * case.
     */
    public final int kind;

    public final int intArg;

    public final Object first;

    public final Object second;

    public Function0Dispatcher(int count, String name, GeneratedSerialDescriptor descriptor) {
        this.kind = 0;
        this.intArg = count;
        this.first = name;
        this.second = descriptor;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                // Builds one object descriptor per element, named "<serialName>.<elementName>"
                String name = (String) this.first;
                // elementNames must hold at least count entries; for name "Color" with elements
                // RED and GREEN and count 2, the array is "Color.RED" and "Color.GREEN".
                BaseSerialDescriptor descriptor = (GeneratedSerialDescriptor) this.second;
                int count = this.intArg;
                SerialTypeDescriptor[] elements = new SerialTypeDescriptor[count];
                for (int i = 0; i < count; i++) {
                    elements[i] = DescriptorFactory.build(name + "." + descriptor.elementNames[i], DescriptorKind.ObjectKind.INSTANCE, new SerialTypeDescriptor[0]);
                }
                return elements;
            }
            case 1:
                PcLiveManager pcLiveManager = (PcLiveManager) this.second;
                pcLiveManager.ultronController.updateStatus(this.intArg, (String) this.first);
                return Unit.INSTANCE;
            case 2:
                return Regex.a((Regex) this.first, (CharSequence) this.second, this.intArg);
            default:
                VideoProcessor videoProcessor = (VideoProcessor) this.first;
                Size size = (Size) this.second;
                return videoProcessor.onInit(this.intArg, size.getWidth(), size.getHeight());
        }
    }

    /**
     * Here first holds the status text and second the manager, the reverse of how the descriptor
     * constructor uses them.
     */
    public Function0Dispatcher(PcLiveManager pcLiveManager, String status, int code) {
        this.kind = 1;
        this.second = pcLiveManager;
        this.first = status;
        this.intArg = code;
    }

    public Function0Dispatcher(Regex regex, CharSequence charSequence, int startIndex) {
        this.kind = 2;
        this.first = regex;
        this.second = charSequence;
        this.intArg = startIndex;
    }

    /**
     * intArg carries the texture id that invoke passes to onInit together with the size's width
     * and height.
     */
    public Function0Dispatcher(VideoProcessor videoProcessor, int textureId, Size size) {
        this.kind = 3;
        this.first = videoProcessor;
        this.intArg = textureId;
        this.second = size;
    }
}
