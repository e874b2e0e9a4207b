package app.talnolor;

import androidx.annotation.NonNull;

/** Callbacks for the release of a counted reference. */
public final class ReleaseCallbacks {
    private ReleaseCallbacks() {
    }

    /** Told when a reference is released. */
    public interface Listener {
        void onReleased(@NonNull ReleaseToken token);
    }
}
