/*
 * Kotlin two-argument function that passes its second argument, cast to Throwable, and the stored
 * future to the camera service's onCompletion, then returns Unit. Every mode takes this same path,
 * and the first argument is never read.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class CompletionHandler implements Function2 {
	public final int mode;
	public final CameraModuleService owner;
	public final CompletableFuture future;

	public CompletionHandler(CameraModuleService cameraModuleService, CompletableFuture completableFuture, int mode) {
		this.mode = mode;
		this.owner = cameraModuleService;
		this.future = completableFuture;
	}

	@Override
	public final Object invoke(Object unit, Object error) {
		switch (this.mode) {
			case 0:
				// A null error passes the cast unchanged.
				this.owner.onCompletion((Throwable) error, this.future);
				return Unit.INSTANCE;
			default:
				CameraModuleService cameraModuleService = this.owner;
				CompletableFuture completableFuture = this.future;

				cameraModuleService.onCompletion((Throwable) error, completableFuture);
				return Unit.INSTANCE;
		}
	}
}
