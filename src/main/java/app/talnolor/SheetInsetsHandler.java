/*
 * Connects a bottom sheet's window-insets callback to a SheetInsetsBehavior. On each call, it
 * builds a BottomSheetInsetsListener from this handler and the view's initial padding, and returns
 * what that listener returns.
 */
package app.talnolor;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.internal.ViewUtils;

/** A bottom sheet's inset listener: it applies the insets to the sheet through {@link BottomSheetInsetsListener}. */
public class SheetInsetsHandler implements ViewUtils.OnApplyWindowInsetsListener {
    public final SheetInsetsBehavior behavior;
    public final boolean applyGestureInset;

    public SheetInsetsHandler(SheetInsetsBehavior behavior, boolean applyGestureInset) {
        this.behavior = behavior;
        this.applyGestureInset = applyGestureInset;
    }

    @NonNull
    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, @NonNull WindowInsetsCompat insets,
            @NonNull ViewUtils.RelativePadding initialPadding) {
        // A fresh listener is made for every call, so it uses that call's initialPadding. Nothing
        // is kept here between calls.
        return new BottomSheetInsetsListener(this, initialPadding).onApplyWindowInsets(view, insets);
    }
}
