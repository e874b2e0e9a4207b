package androidx.camera.view;

import android.graphics.Rect;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceView;

import app.talnolor.SurfaceHandle;

/**
 * Stand-in for a CameraX internal (CameraX is not served): the surface-view preview with its surface release callback {@code g},
 * its surface view {@code e} and the callback {@code f} that gives a surface request the view's surface.
 */
public class d {
    public Object g;
    public SurfaceView e;
    public final Callback f = new Callback();

    /** Gives the request {@code b} the view's surface once it has the target size {@code a}; {@code d} once given. */
    public class Callback {
        public Size a;
        public SurfaceHandle b;
        public boolean d;

        /** Drops the previous request that got no surface. */
        public void a() {
            if (b != null && !d) b = null;
        }

        /** Provides the surface when it is valid and has the target size; false when the request must wait. */
        public boolean b() {
            if (d || b == null || a == null || e == null) return false;
            Surface surface = e.getHolder().getSurface();
            Rect frame = e.getHolder().getSurfaceFrame();
            if (surface == null || !surface.isValid() || frame.width() != a.getWidth() || frame.height() != a.getHeight()) return false;
            b.provideSurface(surface, Runnable::run, result -> { });
            d = true;
            return true;
        }
    }
}
