package androidx.camera.view;

import app.talnolor.SurfaceHandle;

/** Stand-in for a CameraX internal (CameraX is not served): the preview view with its surface provider {@code m}. */
public class PreviewView {
    public Object m;

    /** Whether the preview shows camera frames. */
    public enum StreamState { IDLE, STREAMING }

    /** The surface provider; {@code a(request)} takes a surface request. */
    public static class a {
        public final PreviewView this$0;
        public SurfaceHandle request;

        public a(PreviewView view) {
            this$0 = view;
        }

        public void a(SurfaceHandle request) {
            this.request = request;
        }
    }
}
