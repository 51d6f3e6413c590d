/*
 * Interpolates between two matrices entry by entry, passing each of the nine values, with the
 * fraction, to CommonHelpers.scaleAndOffset.
 */
package unnamed;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

public class MatrixEvaluator implements TypeEvaluator<Matrix> {

  public final float[] mTempStartValues = new float[9];
  public final float[] mTempEndValues = new float[9];
  public final Matrix mTempMatrix = new Matrix();

  @Override
  public Matrix evaluate(float fraction, Matrix startValue, Matrix endValue) {
    startValue.getValues(mTempStartValues);
    endValue.getValues(mTempEndValues);
    for (int i = 0; i < 9; i++) {
      mTempEndValues[i] = CommonHelpers.scaleAndOffset(mTempEndValues[i], mTempStartValues[i], fraction, mTempStartValues[i]);
    }
    // The same mTempMatrix is returned on every call, so callers must copy it to keep a result
    // past the next evaluate.
    mTempMatrix.setValues(mTempEndValues);
    return mTempMatrix;
  }

}
