/*
 * Animates one alpha value across the children of a ViewGroup: set records the value in a view tag
 * and applies it to each current child, and get reads the tag back.
 */
package animation;

import android.util.Property;
import android.view.ViewGroup;

import com.google.android.material.R;

/**
 * A property enabling effective animation of the alpha of a ViewGroup and its children.
 */
public class ChildrenAlphaProperty extends Property<ViewGroup, Float> {

    public static final Property<ViewGroup, Float> CHILDREN_ALPHA = new ChildrenAlphaProperty("childrenAlpha");

    public ChildrenAlphaProperty(String name) {
        super(Float.class, name);
    }

    @Override
    public Float get(ViewGroup object) {
        Float tag = (Float) object.getTag(R.id.mtrl_internal_children_alpha_tag);
        // A group never set through this property reports fully opaque 1.
        return tag != null ? tag : 1f;
    }

    @Override
    public void set(ViewGroup object, Float value) {
        float alpha = value;
        object.setTag(R.id.mtrl_internal_children_alpha_tag, alpha);
        // Only children present at this moment change; the group's own alpha is left as it is.
        for (int i = 0, count = object.getChildCount(); i < count; ++i) {
            object.getChildAt(i).setAlpha(alpha);
        }
    }
}
