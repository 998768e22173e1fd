/*
 * Blends two packed ARGB colors for animators. Each color channel is decoded from sRGB with a 2.2
 * power curve, then the color channels and alpha are interpolated linearly. The color channels are
 * re-encoded before everything is packed back into one int.
 */
package animation;

import android.animation.TypeEvaluator;

/**
 * Interpolates ARGB color ints, blending the color channels in linear space (gamma 2.2).
 */
public class ArgbEvaluator implements TypeEvaluator<Integer> {
    /**
     * The evaluator keeps no state, so one shared instance can serve every animation.
     */
    public static final ArgbEvaluator INSTANCE = new ArgbEvaluator();

    public static ArgbEvaluator getInstance() {
        return INSTANCE;
    }

    @Override
    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        float startA = ((startValue >> 24) & 0xff) / 255f;
        float startR = (float) Math.pow(((startValue >> 16) & 0xff) / 255f, 2.2);
        float startG = (float) Math.pow(((startValue >> 8) & 0xff) / 255f, 2.2);
        float startB = (float) Math.pow((startValue & 0xff) / 255f, 2.2);

        float endA = ((endValue >> 24) & 0xff) / 255f;
        float endR = (float) Math.pow(((endValue >> 16) & 0xff) / 255f, 2.2);
        float endG = (float) Math.pow(((endValue >> 8) & 0xff) / 255f, 2.2);
        float endB = (float) Math.pow((endValue & 0xff) / 255f, 2.2);

        // interpolate
        float a = startA + fraction * (endA - startA);
        float r = startR + fraction * (endR - startR);
        float g = startG + fraction * (endG - startG);
        float b = startB + fraction * (endB - startB);

        // convert back to sRGB in the [0..255] range
        a = a * 255.0f;
        // Re-encoding makes midpoints brighter than plain averaging: black to white at fraction
        // 0.5 gives linear 0.5, then 0.5^(1/2.2) ≈ 0.730, and 0.730 × 255 ≈ 186 rather than 128.
        r = (float) Math.pow(r, 1.0 / 2.2) * 255.0f;
        g = (float) Math.pow(g, 1.0 / 2.2) * 255.0f;
        b = (float) Math.pow(b, 1.0 / 2.2) * 255.0f;

        return Math.round(a) << 24 | Math.round(r) << 16 | Math.round(g) << 8 | Math.round(b);
    }
}
