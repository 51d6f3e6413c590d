/*
 * Normalizes a completion pair (result, Throwable) by kind. Every kind casts its arguments, so a
 * value of the wrong type throws ClassCastException even when the cast value is then discarded.
 * Kinds 0 to 4 and 7 return Unit.INSTANCE whatever the outcome, so any error is dropped from the
 * result. Kind 5 and the default kind return the second argument.
 */
package unnamed;

import java.util.function.BiFunction;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Maps completion results to the values expected by the caller: most kinds return
 * {@link Unit}, others forward the {@link Throwable} or the second argument unchanged.
 */
public final class ResultMapper implements BiFunction {
  public final int $ekind;

  /**
   * The kind comes first and selects the branch in apply.
   */
  public ResultMapper(int $completed, Function2 $anon0) {
    this.$ekind = $completed;
  }

  @Override
  public final Object apply(Object throwable, Object throwable6) {
    switch(this.$ekind) {
      case 0: {
        Throwable throwable1 = (Throwable)throwable6;
        Unit unit = (Unit)throwable;
        return Unit.INSTANCE;
      }

      case 1: {
        Throwable throwable1 = (Throwable)throwable6;
        return Unit.INSTANCE;
      }

      case 2: {
        Throwable throwable1 = (Throwable)throwable6;
        // Void has no instances, so for kind 2 the first argument can only be null.
        Void void0 = (Void)throwable;
        return Unit.INSTANCE;
      }

      case 3: {
        Throwable throwable1 = (Throwable)throwable6;
        Unit $anon0 = (Unit)throwable;
        return Unit.INSTANCE;
      }

      case 4: {
        Throwable throwable1 = (Throwable)throwable6;
        Unit $anon0 = (Unit)throwable;
        return Unit.INSTANCE;
      }

      case 5: {
        Throwable throwable1 = (Throwable)throwable6;
        Unit $anon0 = (Unit)throwable;
        // Returns the error itself, which is null when the step succeeded.
        return throwable1;
      }

      case 7: {
        Throwable throwable1 = (Throwable)throwable6;
        Unit result1 = (Unit)throwable;
        return Unit.INSTANCE;
      }

      default:
        // Any other kind returns the second argument as a Throwable.
        return (Throwable)throwable6;
    }
  }
}
