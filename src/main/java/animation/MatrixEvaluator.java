/*
 * Interpolates each of the nine values of two matrices linearly for animators, writing into
 * buffers owned by the evaluator.
 */
package animation;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

/**
 * Evaluator used to interpolate between two matrices, based on element-wise linear interpolation.
 *
 */
public class MatrixEvaluator implements TypeEvaluator<Matrix> {

    public final float[] startValues = new float[9];
    public final float[] endValues = new float[9];
    public final Matrix resultMatrix = new Matrix();

    @Override
    public Matrix evaluate(float fraction, Matrix startValue, Matrix endValue) {
        startValue.getValues(startValues);
        endValue.getValues(endValues);
        for (int i = 0; i < 9; i++) {
            float diff = endValues[i] - startValues[i];
            // endValues doubles as the output; each slot is read before it is overwritten, and it
            // is refilled from endValue on the next call.
            endValues[i] = startValues[i] + (fraction * diff);
        }
        resultMatrix.setValues(endValues);
        return resultMatrix;
    }
}
