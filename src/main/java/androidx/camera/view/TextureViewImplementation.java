package androidx.camera.view;

import app.talnolor.SurfaceHandle;
import app.talnolor.SurfaceReleaseCallback;

/**
 * Stand-in for a CameraX internal (CameraX is not served): the texture-view preview with its current
 * surface request, the future of that request's surface release and a one-shot listener.
 */
public class TextureViewImplementation {
    public SurfaceHandle mSurfaceRequest = new SurfaceHandle();
    public Object mSurfaceReleaseFuture;
    public SurfaceReleaseCallback mOnSurfaceNotInUseListener;
}
