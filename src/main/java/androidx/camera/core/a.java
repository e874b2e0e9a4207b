package androidx.camera.core;

import android.os.HandlerThread;

import java.util.concurrent.Executor;

/** Stand-in for a CameraX internal (CameraX is not served): CameraX's instance with its scheduler thread {@code f} and camera executor {@code d}. */
public class a {
    public HandlerThread f;
    public Executor d;
}
