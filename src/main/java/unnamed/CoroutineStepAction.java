/*
 * Callbacks run when steps of a BeautyEngineAdapter's startup finish; each gets a value and an
 * error, and kind picks the step. They drive the adapter's initFuture: errors fail it, while
 * success runs backend preparation and a one-time setup block before completing it.
 */
package unnamed;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class CoroutineStepAction implements Function2 {
    public final int kind;
    public final BeautyEngineAdapter owner;

    public CoroutineStepAction(BeautyEngineAdapter owner, int i) {
        this.kind = i;
        this.owner = owner;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            // Kind 0 only records a non-null error and ignores the result.
            case 0: {
                Result result = (Result) obj;
                Throwable error = (Throwable) obj2;
                BeautyEngineCompanion companion = BeautyEngineAdapter.Companion;
                BeautyEngineAdapter adapter = this.owner;
                if (error != null) {
                    adapter.recordError(error);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                Unit unit = (Unit) obj;
                Throwable error = (Throwable) obj2;
                BeautyEngineAdapter adapter = this.owner;
                if (error != null) {
                    adapter.initFuture.completeExceptionally(error);
                } else if (adapter.initialized.get()) {
                    adapter.initFuture.completeExceptionally(new IllegalStateException("处理器就绪前装配已退出"));
                } else {
                    try {
                        // Backend preparation comes before setup; if it throws, initFuture fails
                        // with that error and setup never runs.
                        adapter.getBackend().prepare();
                        if (adapter.fatalError == null) {
                            Function1 setupBlock = adapter.setupBlock;
                            // This check keeps the setup block from running once initialization
                            // has happened; setupStarted is set first, so it stays true even if
                            // the block throws.
                            if (!adapter.initialized.get()) {
                                adapter.setupStarted = true;
                                try {
                                    setupBlock.invoke(adapter.session);
                                    adapter.fatalError = null;
                                    if (!adapter.initialized.get()) {
                                        adapter.session.setReady(true);
                                    }
                                    adapter.initialized.get();
                                } catch (Throwable setupError) {
                                    // Setup errors go to failSetup and are not rethrown, so the
                                    // complete call below is still reached.
                                    adapter.failSetup(setupError);
                                }
                            }
                        }
                        adapter.initFuture.complete(Unit.INSTANCE);
                    } catch (Throwable initError) {
                        adapter.initFuture.completeExceptionally(initError);
                    }
                }
                // provideResult runs whenever initFuture ended in failure, by any of the paths
                // above.
                if (adapter.initFuture.isCompletedExceptionally()) {
                    adapter.provideResult();
                }
                return Unit.INSTANCE;
            }
            default: {
                Unit unit = (Unit) obj;
                Throwable error = (Throwable) obj2;
                BeautyEngineAdapter adapter = this.owner;
                if (error != null) {
                    // provideResult runs only when this call is the one that failed initFuture;
                    // with no error, nothing happens.
                    if (adapter.initFuture.completeExceptionally(error)) {
                        adapter.provideResult();
                    }
                } else {
                    BeautyEngineCompanion companion = BeautyEngineAdapter.Companion;
                }
                return Unit.INSTANCE;
            }
        }
    }
}
