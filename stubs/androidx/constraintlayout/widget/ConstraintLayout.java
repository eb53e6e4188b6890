// Stand-in for androidx ConstraintLayout (not served by any reachable registry): a plain FrameLayout that solves no
// constraints; its LayoutParams keep the constraint fields that the project sets.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class ConstraintLayout extends FrameLayout {

    public ConstraintLayout(Context context) {
        super(context);
    }

    /**
     * These constraint ids never affect placement, unlike in the real ConstraintLayout.
     */
    public static class LayoutParams extends FrameLayout.LayoutParams {
        public int startToStart;
        public int endToEnd;
        public int topToTop;
        public int bottomToBottom;

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
