/*
 * Function whose behaviour depends on kind. Kind 0 checks a FrameData's width and height against
 * the stored pair through CameraCapabilities.matchesSize. Kind 1 returns a copy of an
 * RtmpManagerState carrying the stored pair.
 */
package unnamed;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;

/** A {@code Function1} implementation that adapts a lambda or function reference. */
public final class FunctionAdapter2 implements Function1 {
	public final int kind;
	public final int first;
	public final int second;
	
	public FunctionAdapter2(CameraCapabilities capabilities, int width, int height) {
		this.kind = 0;
		this.first = width;
		this.second = height;
	}
	
	@Override
	public final Object invoke(Object input) {
		switch (kind) {
			case 0: {
				// getClass() throws NullPointerException on null input.
				FrameData size = (FrameData) input;
				size.getClass();
				
				return CameraCapabilities.Companion.matchesSize(size.getWidth(), size.getHeight(), first, second);
			}
			default: {
				RtmpManagerState state = (RtmpManagerState) input;
				state.getClass();
				
				return state.copy(state.getPublishId(), state.getPublishInfoMap(), new Pair<>(first, second));
			}
		}
	}
	
	/**
	 * Arguments are stored in call order, so a call with (a, b) yields Pair(a, b).
	 */
	public FunctionAdapter2(int second, int first) {
		this.kind = 1;
		this.first = second;
		this.second = first;
	}
}
