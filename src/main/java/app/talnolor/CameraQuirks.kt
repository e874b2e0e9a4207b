package app.talnolor

import android.hardware.camera2.CameraCharacteristics
import android.util.Log

/** Reads a camera's characteristics (CameraX is not among the app's libraries). */
class CameraCharacteristicsMap(private val characteristics: CameraCharacteristics) {
    fun <T> get(key: CameraCharacteristics.Key<T>): T? = characteristics.get(key)
}

/** A known defect of a camera device. */
interface Quirk

/** The quirks found for one camera. */
class QuirkList(val quirks: List<Quirk?>) {
    fun contains(type: Class<out Quirk>): Boolean = quirks.any { type.isInstance(it) }
}

/** Legacy-level cameras whose auto focus cannot be relied on. */
class AutoFocusQuirk(val characteristics: CameraCharacteristicsMap) : Quirk

/** Devices whose exposure compensation misbehaves at the listed hardware levels. */
class ExposureQuirk : Quirk {
    companion object {
        @JvmField
        val DEVICES: Set<String> = setOf("sm-a260f")

        @JvmField
        val HARDWARE_LEVELS: Set<Int> = setOf(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY)
    }
}

/** Samsung models whose back camera reports the wrong lens. */
class SamsungLensQuirk : Quirk {
    companion object {
        @JvmField
        val MODELS: Set<String> = setOf("SM-J700F", "SM-J710F")
    }
}

/** The Samsung Note 5 (SM-N920) back camera. */
class SamsungN920Quirk : Quirk

/** Camera debug logging through [Log]. */
object CameraLog {
    fun isDebugEnabled(tag: String): Boolean = Log.isLoggable(tag, Log.DEBUG)

    fun debug(tag: String, message: String, cause: Throwable?) {
        Log.d(tag, message, cause)
    }
}
