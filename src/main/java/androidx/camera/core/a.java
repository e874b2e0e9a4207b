package androidx.camera.core;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.Executor;

/**
 * Stand-in for a CameraX internal (CameraX is not served): CameraX's instance with its scheduler
 * thread {@code f} and handler {@code e}, camera executor {@code d}, init state {@code k} (0 not
 * initialized, 1 initializing, 2 initialized, 4 shut down; guarded by {@code b_3}) and shutdown future {@code l}.
 */
public class a {
    /** Guards the initialization of CameraX. */
    public static final Object INSTANCE_LOCK = new Object();
    /** The running initialization (or shutdown) of CameraX. */
    public static com.google.common.util.concurrent.ListenableFuture<Void> sInitializeFuture =
            androidx.concurrent.futures.CallbackToFutureAdapter.getFuture(completer -> completer.set(null));
    public HandlerThread f;
    public Executor d;
    public final Object b_3 = new Object();
    public Handler e = new Handler(android.os.Looper.getMainLooper());
    public int k;
    public com.google.common.util.concurrent.ListenableFuture<Object> l;
}
