package de.talnolor.qrscanner

import androidx.appcompat.app.AppCompatActivity
import androidx.camera.view.PreviewView
import app.talnolor.BarcodeAnalyzer
import java.util.concurrent.Executors

/** Plain stand-in of the QR code scanner activity (not in the manifest): the camera's frames go to [qrScanner] on the camera thread; [cameraViewLazy] shows the preview. */
class QrScanActivity : AppCompatActivity() {
    val cameraViewLazy = lazy { PreviewView().also { it.mSurfaceProvider = PreviewView.SurfaceProvider(it) } }
    val cameraExecutorLazy = lazy { Executors.newSingleThreadExecutor() }
    val qrScanner = BarcodeAnalyzer()
}
