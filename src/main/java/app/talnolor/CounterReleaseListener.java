/*
 * Decrements the database's reference count under its lock when a token is released. It closes the
 * database once a close has been requested and the count has reached zero, so the close waits
 * until the last holder lets go.
 */
package app.talnolor;

import androidx.annotation.NonNull;

public final class CounterReleaseListener implements ReleaseCallbacks.Listener {
    public final CounterDatabase database;

    public CounterReleaseListener(CounterDatabase database) {
        this.database = database;
    }

    @Override
    public final void onReleased(@NonNull ReleaseToken token) {
        synchronized (database.lock) {
            database.refCount -= 1;
            if (database.closeRequested && database.refCount == 0) {
                database.close();
            }
        }
    }
}
