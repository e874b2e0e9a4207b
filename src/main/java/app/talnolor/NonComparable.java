/*
 * Both equals and hashCode throw NullPointerException on every call.
 */
package app.talnolor;

import androidx.annotation.Nullable;

public final class NonComparable {

    @Override
    public final boolean equals(@Nullable Object obj) {
        throw null;
    }

    @Override
    public final int hashCode() {
        throw null;
    }
}
