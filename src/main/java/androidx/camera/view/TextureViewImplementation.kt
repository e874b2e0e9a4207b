package androidx.camera.view

import app.talnolor.SurfaceHandle

/** Stand-in for a CameraX internal (CameraX is not served): the texture-view preview and its surface request. */
class TextureViewImplementation {
    @JvmField
    var mSurfaceRequest = SurfaceHandle()
}
