package androidx.camera.view;

import app.talnolor.SurfaceHandle;

/** Stand-in for a CameraX internal (CameraX is not served): a preview implementation with its current request {@code h}, its size {@code g} and a one-shot listener {@code l}. */
public class e {
    public SurfaceHandle h;
    public Object g;
    public Listener l;

    public interface Listener {
        void a();
    }
}
