/*
 * Runs many small deferred actions behind one Function0. kind picks the action, and first and
 * second are untyped arguments cast to whatever that action needs, so mismatched arguments throw
 * ClassCastException. Most actions run for their side effects and return Unit. Kind 6 returns TRUE
 * and kind 7 returns the processor's answer. Any kind outside 4 to 9 takes kind 9's task removal.
 * (The first commit's kinds 0 to 3 and its buffer-release default need classes or members that
 * exist nowhere in the build: the Camera2 service's callback queue, the screen-record source task,
 * a ktor URL helper, a byte-frame listener on the USB delivery, the capture settings.)
 */
package unnamed;

import android.util.Size;

import com.yy.yycampro.home.main.ui.bottom.VideoFPS;
import com.yy.yycampro.home.main.ui.bottom.VideoFormatFragment;
import com.yy.yycampro.home.main.ui.bottom.VideoResolution;
import com.yy.yycampro.video.pipeline.VideoGlPipeline;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DelayedAction implements Function0 {
   public final int kind;
   public final Object first;
   public final Object second;

   public DelayedAction(int kind, Object first, Object second) {
      this.kind = kind;
      this.first = first;
      this.second = second;
   }

   @Override
   public Object invoke() {
      int kind = this.kind;
      Object result;
      switch (kind) {
      case 4: {
         VideoFormatFragment fragment = (VideoFormatFragment) this.first;
         VideoResolution resolution = (VideoResolution) this.second;
         // Keeps the currently selected frame rate and changes only the resolution; the sheet
         // reads report type 1 as a resolution change.
         VideoFPS selectedFps = fragment.getSelectedFps();
         fragment.applyVideoFormat(resolution, selectedFps, "reslution", 1);
         result = Unit.INSTANCE;
         break;
      }
      case 5: {
         VideoGlPipeline pipeline = (VideoGlPipeline) this.first;
         FrameSpec spec = (FrameSpec) this.second;
         if (pipeline.outputTarget != null) {
            pipeline.ensurePreviewTarget(new Size(spec.getWidth(), spec.getHeight()));
         }

         // This comparison must run before config is replaced, because it compares against the old
         // size. A size change drops any pending frame and held transition.
         if (pipeline.config.getWidth() != spec.getWidth() || pipeline.config.getHeight() != spec.getHeight()) {
            pipeline.pendingFrame = null;
            pipeline.holdingTransition = false;
         }

         pipeline.config = spec;
         // Resets lastPreviewDraw.ready, then schedules the next tick and refreshes stats with the
         // new config in place.
         pipeline.lastPreviewDraw.ready = false;
         pipeline.scheduleNextTick();
         pipeline.updateStats();
         result = Unit.INSTANCE;
         break;
      }
      case 6: {
         VideoProcessor processor = (VideoProcessor) this.first;
         String sourceId = ((VideoInputToken) this.second).getSourceId();
         // The getClass calls throw NullPointerException on a null processor or sourceId. Nothing
         // else happens, and the result is always TRUE.
         processor.getClass();
         sourceId.getClass();
         result = Boolean.TRUE;
         break;
      }
      case 7: {
         VideoGlPipeline pipeline = (VideoGlPipeline) this.first;
         Size size = (Size) this.second;
         VideoProcessor processor = pipeline.frameProcessor;
         // Throws NullPointerException when no frameProcessor is set.
         processor.getClass();
         int width = size.getWidth();
         int height = size.getHeight();
         result = processor.onOutputSizeChanged(width, height);
         break;
      }
      case 8: {
         VideoGlPipeline pipeline = (VideoGlPipeline) this.first;
         VideoProcessor processor = (VideoProcessor) this.second;
         // This is an identity check, so passing the processor already installed does nothing and
         // it is never destroyed. Otherwise destroyProcessor runs while the old processor is still
         // installed, and the previous error is cleared.
         if (pipeline.frameProcessor != processor) {
            pipeline.destroyProcessor();
            pipeline.frameProcessor = processor;
            pipeline.processorError = null;
         }

         result = Unit.INSTANCE;
         break;
      }
      case 9:
      default: {
         VideoGlPipeline pipeline = (VideoGlPipeline) this.first;
         Runnable task = (Runnable) this.second;
         // Removing a task that was never posted leaves the handler unchanged.
         pipeline.glExecutor.getGlHandler().removeCallbacks(task);
         result = Unit.INSTANCE;
      }
      }

      return result;
   }
}
