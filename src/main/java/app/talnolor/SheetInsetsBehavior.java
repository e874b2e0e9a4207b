package app.talnolor;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * A bottom-sheet behavior that takes the window insets {@link BottomSheetInsetsListener} hands it
 * (Material keeps its own inset fields private): which sides get inset padding or margins, and a
 * peek height that leaves room for the bottom inset.
 */
public class SheetInsetsBehavior extends BottomSheetBehavior<View> {
    public boolean paddingBottomSystemWindowInsets;
    public boolean paddingLeftSystemWindowInsets;
    public boolean paddingRightSystemWindowInsets;
    public boolean marginLeftSystemWindowInsets;
    public boolean marginRightSystemWindowInsets;
    public boolean marginTopSystemWindowInsets;
    public int insetBottom;
    public int insetTop;
    public int gestureInsetBottom;
    private final int peekHeightWithoutInsets;

    public SheetInsetsBehavior(int peekHeightWithoutInsets) {
        this.peekHeightWithoutInsets = peekHeightWithoutInsets;
        setPeekHeight(peekHeightWithoutInsets);
    }

    /** The peek height grows by the bottom inset, or by the gesture inset where that is larger. */
    public void updatePeekHeight(boolean animate) {
        setPeekHeight(peekHeightWithoutInsets + Math.max(insetBottom, gestureInsetBottom), animate);
    }
}
