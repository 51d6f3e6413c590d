/*
 * Exposes an animatable "childrenAlpha" value on a ViewGroup: the value is kept in a view tag, and
 * each set copies it to every current child's alpha, so an animator can fade the children without
 * touching the group's own alpha.
 */
package unnamed;

import android.util.Property;
import android.view.ViewGroup;

public class ChildrenAlphaProperty extends Property {
    public static final ChildrenAlphaProperty CHILDREN_ALPHA = new ChildrenAlphaProperty(Float.class, "childrenAlpha");

    @Override // android.util.Property
    public final Object get(Object obj) {
        ViewGroup viewGroup = (ViewGroup) obj;
        Float f = (Float) viewGroup.getTag(2131363042);
        // Before any set, or when the tag is empty, the reported value is 1.
        return f != null ? f : Float.valueOf(1.0f);
    }

    @Override // android.util.Property
    public final void set(Object obj, Object value) {
        ViewGroup viewGroup = (ViewGroup) obj;
        float alpha = ((Float) value).floatValue();
        viewGroup.setTag(2131363042, Float.valueOf(alpha));
        // Children added after a set keep their own alpha until the next set.
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            viewGroup.getChildAt(i).setAlpha(alpha);
        }
    }

    public ChildrenAlphaProperty(Class cls, String str) {
        super(cls, str);
    }
}
