package androidx.camera.view;

import android.graphics.Rect;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceView;

import app.talnolor.SurfaceHandle;

/**
 * Stand-in for a CameraX internal (CameraX is not served): the surface-view preview with its surface
 * release callback, its surface view and the callback that gives a surface request the view's surface.
 */
public class SurfaceViewImplementation {
    public Object mOnSurfaceNotInUseListener;
    public SurfaceView mSurfaceView;
    public final SurfaceRequestCallback mSurfaceRequestCallback = new SurfaceRequestCallback();

    /** Gives the surface request the view's surface once it has the target size; {@code mWasSurfaceProvided} once given. */
    public class SurfaceRequestCallback {
        public Size mTargetSize;
        public SurfaceHandle mSurfaceRequest;
        public boolean mWasSurfaceProvided;

        /** Drops the previous request that got no surface. */
        public void cancelPreviousRequest() {
            if (mSurfaceRequest != null && !mWasSurfaceProvided) mSurfaceRequest = null;
        }

        /** Provides the surface when it is valid and has the target size; false when the request must wait. */
        public boolean tryToComplete() {
            if (mWasSurfaceProvided || mSurfaceRequest == null || mTargetSize == null || mSurfaceView == null) return false;
            Surface surface = mSurfaceView.getHolder().getSurface();
            Rect frame = mSurfaceView.getHolder().getSurfaceFrame();
            if (surface == null || !surface.isValid() || frame.width() != mTargetSize.getWidth() || frame.height() != mTargetSize.getHeight()) return false;
            mSurfaceRequest.provideSurface(surface, Runnable::run, result -> { });
            mWasSurfaceProvided = true;
            return true;
        }
    }
}
