package app.talnolor;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for a CameraX internal (CameraX is not served): the camera repository while it releases its cameras; the release
 * completes when the last one leaves {@code pending}.
 */
public class ReleaseTracker {
    public final Object lock = new Object();
    public final Set<TrackedResource> pending = new HashSet<>();
    public CallbackToFutureAdapter.Completer<Void> releaseCompleter;
    public ListenableFuture<Void> releaseFuture;
}
