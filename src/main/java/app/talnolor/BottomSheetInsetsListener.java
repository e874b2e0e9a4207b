package app.talnolor;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Applies system bar and gesture insets to a bottom sheet. Padding always starts from
 * initialPadding, so repeated inset passes do not add up.
 */
public class BottomSheetInsetsListener implements InsetsCallback {

    public final ViewInsets.SheetHost callback;
    public final ViewInsets.InitialPadding initialPadding;

    public BottomSheetInsetsListener(ViewInsets.SheetHost callback, ViewInsets.InitialPadding initialPadding) {
        this.callback = callback;
        this.initialPadding = initialPadding;
    }

    @Override
    public InsetsCompat onApplyInsets(View view, InsetsCompat compat) {
        int start = initialPadding.start;
        int end = initialPadding.end;
        int bottom = initialPadding.bottom;
        // callback must be a SheetInsetsHandler, otherwise a ClassCastException is thrown.
        SheetInsetsHandler handler = (SheetInsetsHandler) callback;
        InsetValues systemBarInsets = compat.getInsets(7);
        InsetValues gestureInsets = compat.getInsets(32);
        handler.behavior.v = systemBarInsets.top;
        boolean isRtl = ViewInsets.isLayoutRtl(view);
        int paddingBottom = view.getPaddingBottom();
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();
        BottomSheetBehavior behavior = handler.behavior;
        if (behavior.n) {
            behavior.u = compat.getSystemWindowInsetBottom();
            paddingBottom = behavior.u + bottom;
        }
        if (behavior.o) {
            // In RTL layouts, the start padding sits on the right, so the end padding goes on the
            // left.
            paddingLeft = (isRtl ? end : start) + systemBarInsets.left;
        }
        if (behavior.p) {
            paddingRight = (isRtl ? start : end) + systemBarInsets.right;
        }
        // The view's layout params must be MarginLayoutParams.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        boolean marginsChanged = false;
        if (behavior.r && layoutParams.leftMargin != systemBarInsets.left) {
            layoutParams.leftMargin = systemBarInsets.left;
            marginsChanged = true;
        }
        if (behavior.s && layoutParams.rightMargin != systemBarInsets.right) {
            layoutParams.rightMargin = systemBarInsets.right;
            marginsChanged = true;
        }
        if (behavior.t && layoutParams.topMargin != systemBarInsets.top) {
            layoutParams.topMargin = systemBarInsets.top;
            marginsChanged = true;
        }
        // setLayoutParams is called only when a margin actually changed, to avoid a needless
        // relayout.
        if (marginsChanged) {
            view.setLayoutParams(layoutParams);
        }
        // Top padding is kept as it is.
        view.setPadding(paddingLeft, view.getPaddingTop(), paddingRight, paddingBottom);
        boolean applyGestureInset = handler.applyGestureInset;
        if (applyGestureInset) {
            behavior.l = gestureInsets.bottom;
        }
        if (behavior.n || applyGestureInset) {
            behavior.M(false);
        }
        return compat;
    }
}
