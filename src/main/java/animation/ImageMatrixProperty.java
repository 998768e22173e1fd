/*
 * Exposes an ImageView's image matrix to animators as a Matrix property.
 */
package animation;

import android.graphics.Matrix;
import android.util.Property;
import android.widget.ImageView;

/**
 * Subclass to implement a ImageView's image matrix as a Property.
 */
public class ImageMatrixProperty extends Property<ImageView, Matrix> {

    public final Matrix matrix = new Matrix();

    public ImageMatrixProperty() {
        super(Matrix.class, "imageMatrixProperty");
    }

    @Override
    public Matrix get(ImageView object) {
        // Copies into one reused field, so each get call overwrites the Matrix returned by the
        // previous call.
        matrix.set(object.getImageMatrix());
        return matrix;
    }

    @Override
    public void set(ImageView object, Matrix value) {
        object.setImageMatrix(value);
    }

}
