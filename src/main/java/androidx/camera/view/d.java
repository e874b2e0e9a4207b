package androidx.camera.view;

/** Stand-in for a CameraX internal (CameraX is not served): the surface-view preview with its surface release callback {@code g}. */
public class d {
    public Object g;
}
