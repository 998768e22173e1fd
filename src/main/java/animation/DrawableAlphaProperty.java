package animation;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Property;

import java.util.WeakHashMap;

/**
 * A property implementation that calls Drawable setAlpha, using the map to track
 *   and return the alpha as the platform-specific getAlpha was not available until API-19.
 */
public class DrawableAlphaProperty extends Property<Drawable, Integer> {

    public static final Property<Drawable, Integer> ALPHA = new DrawableAlphaProperty();

    /**
     * The map is used only below KITKAT. Its weak keys let drawables that are no longer used be
     * collected.
     */
    public final WeakHashMap<Drawable, Integer> alphaMap = new WeakHashMap<>();

    public DrawableAlphaProperty() {
        super(Integer.class, "drawableAlphaCompat");
    }

    @Override
    public Integer get(Drawable drawable) {
        // Before KITKAT, a drawable never set through this property reports 255.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? drawable.getAlpha()
                : alphaMap.containsKey(drawable) ? alphaMap.get(drawable) : 255;
    }

    @Override
    public void set(Drawable drawable, Integer alpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            alphaMap.put(drawable, alpha);
        }
        drawable.setAlpha(alpha);
    }
}
