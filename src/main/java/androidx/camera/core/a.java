package androidx.camera.core;

import android.os.HandlerThread;

import java.util.concurrent.Executor;

/** Stand-in for a CameraX internal (CameraX is not served): CameraX's instance with its scheduler thread {@code f} and camera executor {@code d}. */
public class a {
    /** Guards the initialization of CameraX. */
    public static final Object INSTANCE_LOCK = new Object();
    /** The running initialization (or shutdown) of CameraX. */
    public static com.google.common.util.concurrent.ListenableFuture<Void> sInitializeFuture =
            androidx.concurrent.futures.CallbackToFutureAdapter.getFuture(completer -> completer.set(null));
    public HandlerThread f;
    public Executor d;
}
