/*
 * Holds shared interpolator instances and linear interpolation helpers for ints and floats.
 */
package animation;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

/**
 * Collection of interpolators and interpolation helpers.
 *
 */
public class Interpolators {

    /**
     * Each constant is one instance reused by every caller.
     */
    public static final TimeInterpolator LINEAR = new LinearInterpolator();

    public static final TimeInterpolator EMPHASIZED =
            new androidx.interpolator.view.animation.FastOutSlowInInterpolator();

    public static final TimeInterpolator EMPHASIZED_DECELERATE = new androidx.interpolator.view.animation.LinearOutSlowInInterpolator();
    public static final TimeInterpolator EMPHASIZED_ACCELERATE = new androidx.interpolator.view.animation.FastOutLinearInInterpolator();

    public static final TimeInterpolator DECELERATE = new DecelerateInterpolator();

    public static int lerpInt(int a, int b, float progress) {
        // Only the offset is rounded: lerpInt(10, 20, 0.25f) gives 10 + round(2.5) = 13.
        return a + Math.round(progress * (b - a));
    }

    public static float lerp(float a, float b, float t) {
        // t is not clamped, so values outside 0..1 extrapolate beyond a and b.
        return a + t * (b - a);
    }
}
