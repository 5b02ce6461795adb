// Small stand-in for net.cachapa.expandablelayout.ExpandableLayout: no registry serves that
// library in the form the code imports.
package net.cachapa.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose content is shown (expanded) or hidden (collapsed). It starts collapsed, as
 * the library does, unless the layout sets app:el_expanded="true". The change is immediate, with
 * no animation; a collapsed layout takes no space.
 */
public class ExpandableLayout extends FrameLayout {

    private boolean mExpanded;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("el_expanded".equals(attrs.getAttributeName(i))) {
                    mExpanded = attrs.getAttributeBooleanValue(i, false);
                }
            }
        }
        setVisibility(mExpanded ? VISIBLE : GONE);
    }

    public void expand() {
        mExpanded = true;
        setVisibility(VISIBLE);
    }

    public void collapse() {
        mExpanded = false;
        setVisibility(GONE);
    }
}
