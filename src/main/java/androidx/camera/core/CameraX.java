package androidx.camera.core;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.Executor;

/**
 * Stand-in for a CameraX internal (CameraX is not served): CameraX's instance with its scheduler
 * thread and handler, camera executor, init state (0 not initialized, 1 initializing, 2 initialized,
 * 4 shut down; guarded by {@code mInitializeLock}) and shutdown future.
 */
public class CameraX {
    /** Guards the initialization of CameraX. */
    public static final Object INSTANCE_LOCK = new Object();
    /** The running initialization (or shutdown) of CameraX. */
    public static com.google.common.util.concurrent.ListenableFuture<Void> sInitializeFuture =
            androidx.concurrent.futures.CallbackToFutureAdapter.getFuture(completer -> completer.set(null));
    public HandlerThread mSchedulerThread;
    public Executor mCameraExecutor;
    public final Object mInitializeLock = new Object();
    public Handler mSchedulerHandler = new Handler(android.os.Looper.getMainLooper());
    public int mInitState;
    public com.google.common.util.concurrent.ListenableFuture<Object> mShutdownInternalFuture;
}
