package androidx.camera.view;

import app.talnolor.SurfaceHandle;

/** Stand-in for a CameraX internal (CameraX is not served): the preview view with its surface provider. */
public class PreviewView {
    public Object mSurfaceProvider;

    /** Whether the preview shows camera frames. */
    public enum StreamState { IDLE, STREAMING }

    /** The surface provider of a {@link PreviewView}; {@code onSurfaceRequested} takes a surface request. */
    public static class SurfaceProvider {
        public final PreviewView previewView;
        public SurfaceHandle request;

        public SurfaceProvider(PreviewView view) {
            previewView = view;
        }

        public void onSurfaceRequested(SurfaceHandle request) {
            this.request = request;
        }
    }
}
