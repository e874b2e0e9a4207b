/*
 * Recomputes a bottom sheet's padding and margins from the window insets each time insets are
 * dispatched. Padding always starts from the padding captured at construction, so repeated
 * dispatches don't stack insets, and each side changes only when the matching flag on the
 * handler's behavior is set. The behavior also receives the top system-bar inset, the bottom inset
 * and, when enabled, the bottom gesture inset, and then recomputes its peek height.
 */
package app.talnolor;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.internal.ViewUtils;

public class BottomSheetInsetsListener implements OnApplyWindowInsetsListener {

    public final ViewUtils.OnApplyWindowInsetsListener callback;
    public final ViewUtils.RelativePadding initialPadding;

    public BottomSheetInsetsListener(ViewUtils.OnApplyWindowInsetsListener callback, ViewUtils.RelativePadding initialPadding) {
        this.callback = callback;
        this.initialPadding = initialPadding;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat compat) {
        int start = initialPadding.start;
        int end = initialPadding.end;
        int bottom = initialPadding.bottom;
        // The callback must be a SheetInsetsHandler; any other implementation fails this cast with
        // ClassCastException.
        SheetInsetsHandler handler = (SheetInsetsHandler) callback;
        Insets systemBarInsets = compat.getInsets(WindowInsetsCompat.Type.systemBars());
        Insets gestureInsets = compat.getInsets(WindowInsetsCompat.Type.mandatorySystemGestures());
        handler.behavior.insetTop = systemBarInsets.top;
        boolean isRtl = ViewUtils.isLayoutRtl(view);
        int paddingBottom = view.getPaddingBottom();
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();
        SheetInsetsBehavior behavior = handler.behavior;
        if (behavior.paddingBottomSystemWindowInsets) {
            behavior.insetBottom = compat.getSystemWindowInsetBottom();
            // Built from the captured bottom padding, not the current one, so the result is the
            // same on every dispatch: an initial 16 px plus a 48 px inset gives 64 px each time.
            paddingBottom = behavior.insetBottom + bottom;
        }
        if (behavior.paddingLeftSystemWindowInsets) {
            // In right-to-left layouts the left edge is the end side, so the captured end padding
            // is used there, and start is used on the right.
            paddingLeft = (isRtl ? end : start) + systemBarInsets.left;
        }
        if (behavior.paddingRightSystemWindowInsets) {
            paddingRight = (isRtl ? start : end) + systemBarInsets.right;
        }
        // Requires MarginLayoutParams. A margin is written only when it differs from the inset,
        // and setLayoutParams runs only if one changed, so unchanged insets don't request another
        // layout.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        boolean marginsChanged = false;
        if (behavior.marginLeftSystemWindowInsets && layoutParams.leftMargin != systemBarInsets.left) {
            layoutParams.leftMargin = systemBarInsets.left;
            marginsChanged = true;
        }
        if (behavior.marginRightSystemWindowInsets && layoutParams.rightMargin != systemBarInsets.right) {
            layoutParams.rightMargin = systemBarInsets.right;
            marginsChanged = true;
        }
        if (behavior.marginTopSystemWindowInsets && layoutParams.topMargin != systemBarInsets.top) {
            layoutParams.topMargin = systemBarInsets.top;
            marginsChanged = true;
        }
        if (marginsChanged) {
            view.setLayoutParams(layoutParams);
        }
        view.setPadding(paddingLeft, view.getPaddingTop(), paddingRight, paddingBottom);
        boolean applyGestureInset = handler.applyGestureInset;
        if (applyGestureInset) {
            behavior.gestureInsetBottom = gestureInsets.bottom;
        }
        if (behavior.paddingBottomSystemWindowInsets || applyGestureInset) {
            behavior.updatePeekHeight(false);
        }
        // The insets are returned unconsumed, so child views still receive them.
        return compat;
    }
}
