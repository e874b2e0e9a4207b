/*
 * Collects stand-alone helpers: argument and state checks, array search, hex encoding,
 * little-endian 32-bit word access, a Poly1305 one-time authenticator and a 128-bit block
 * doubling. It also holds camera rotation and device-quirk helpers, a lazily created profile
 * config and view-model store scoping. poly1305Mac reads its key and message through readUInt32LE
 * and writes its tag through writeUInt32LE. The view-model helpers chain from a fragment's
 * identity hash, to a per-fragment ViewModelStore kept by the activity's ScopedViewModelHost, to a
 * ViewModelProvider over that store.
 */
package app.talnolor

import android.hardware.camera2.CameraCharacteristics
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import de.talnolor.app.MainConfig
import de.talnolor.app.dataflow.ScopedViewModelHost
import io.ktor.http.HeaderValueWithParameters
import io.ktor.http.Url
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.Locale
import java.util.Objects
import kotlin.experimental.or
import kotlin.experimental.xor

/**
 * Writes the low 32 bits of value little-endian and drops higher bits; 0x01020304 at offset 0
 * gives bytes 04 03 02 01.
 */
public fun writeUInt32LE(bs: ByteArray, value: Long, offset: Int): Unit {
    var rest = value
    for (index in 0 until 4) {
        bs[offset + index] = (rest and 0xFF).toByte()
        rest = rest shr 8
    }
}

/**
 * Two nulls are equal and one null is not; otherwise the results of a fresh
 * KeySerializer.serialize for each key are compared with equals.
 */
public fun areKeysEqual(key1: KeyObject?, key2: KeyObject?): Boolean {
    val e = KeySerializer()
    return if (key1 == null) {
        key2 == null
    } else {
        key2 != null && e.serialize(key1).equals(e.serialize(key2))
    }
}

/**
 * Yields null when the charset parameter is absent or names an unknown or illegal charset, because
 * both of those exceptions extend IllegalArgumentException.
 */
public fun HeaderValueWithParameters.getCharset(): Charset? {
    val charsetName = parameter("charset")
    return if (charsetName != null) {
        try {
            Charset.forName(charsetName)
        } catch (_: IllegalArgumentException) {
            null
        }
    } else {
        null
    }
}

public fun checkArgument(condition: Boolean): Unit {
    if (!condition) {
        throw IllegalArgumentException()
    }
}

/**
 * A null errorMessage becomes the text "null" in the exception.
 */
public fun checkArgument(condition: Boolean, errorMessage: Any?): Unit {
    if (!condition) {
        throw IllegalArgumentException(errorMessage.toString())
    }
}

/**
 * Zero passes; only negative values throw.
 */
public fun checkNonNegative(value: Int): Int {
    if (value < 0) {
        throw IllegalArgumentException()
    }
    return value
}

public fun checkNonNegative(value: Int, errorMessage: String): Int {
    if (value < 0) {
        throw IllegalArgumentException(errorMessage)
    }
    return value
}

public fun requireNonNullWith(value: Any?, errorMessage: Any?): Any {
    if (value == null) {
        throw NullPointerException(errorMessage.toString())
    }
    return value
}

public fun checkState(condition: Boolean, errorMessage: String?): Unit {
    if (!condition) {
        throw IllegalStateException(errorMessage)
    }
}

/**
 * Zero-fills to 16 bytes and puts 0x80 just after the data, so a 3-byte input gives data in bytes
 * 0–2, 0x80 in byte 3, zeros after; an empty input gives 0x80 in byte 0.
 */
public fun padToBlock(bs: ByteArray): ByteArray {
    require(bs.size < 16) { "x must be smaller than a block." }
    val result = bs.copyOf(16)
    result[bs.size] = 0x80.toByte()
    return result
}

/**
 * The first 16 key bytes give r and the last 16 give s; each 16-byte chunk is added to h and h is
 * multiplied by r modulo 2^130 - 5, then s is added to give the 16-byte tag. An empty message
 * skips the loop, so the tag equals s.
 */
public fun poly1305Mac(key: ByteArray, message: ByteArray): ByteArray {
    require(key.size == 32) { "The key length in bytes must be 32." }

    // Clamped r, split into 26-bit limbs
    val r0 = (readUInt32LE(key, 0) shr 0) and 0x3FFFFFFL and 0x3FFFFFFL
    // Reads at offsets 0, 3, 6, 9, 12 shifted by 0, 2, 4, 6, 8 pick out bits 0–25, 26–51, 52–77,
    // 78–103 and 104–129.
    val r1 = (readUInt32LE(key, 3) shr 2) and 0x3FFFFFFL and 0x3FFFF03L
    val r2 = (readUInt32LE(key, 6) shr 4) and 0x3FFFFFFL and 0x3FFC0FFL
    val r3 = (readUInt32LE(key, 9) shr 6) and 0x3FFFFFFL and 0x3F03FFFL
    val r4 = (readUInt32LE(key, 12) shr 8) and 0x3FFFFFFL and 0xFFFFFL

    // Because 2^130 is congruent to 5 modulo the prime, product terms that land above the top limb
    // fold back multiplied by 5.
    val s1 = r1 * 5L
    val s2 = r2 * 5L
    val s3 = r3 * 5L
    val s4 = r4 * 5L

    var h0 = 0L
    var h1 = 0L
    var h2 = 0L
    var h3 = 0L
    var h4 = 0L

    // One extra byte holds the 2^128 marker bit for full chunks.
    val block = ByteArray(17)
    var i = 0
    while (i < message.size) {
        val len = minOf(16, message.size - i)
        message.copyInto(block, destinationOffset = 0, startIndex = i, endIndex = i + len)
        block[len] = 1
        if (len != 16) {
            // The buffer is reused, so clearing the tail stops bytes of an earlier chunk leaking
            // into a short final chunk.
            block.fill(0, len + 1, 17)
        }

        // h += block
        val t0 = h0 + ((readUInt32LE(block, 0) shr 0) and 0x3FFFFFFL)
        val t1 = h1 + ((readUInt32LE(block, 3) shr 2) and 0x3FFFFFFL)
        val t2 = h2 + ((readUInt32LE(block, 6) shr 4) and 0x3FFFFFFL)
        val t3 = h3 + ((readUInt32LE(block, 9) shr 6) and 0x3FFFFFFL)
        // block[16] is 1 only for full chunks; shifting it to bit 24 of the top limb sets bit 128.
        val t4 = h4 + (((readUInt32LE(block, 12) shr 8) and 0x3FFFFFFL) or (block[16].toInt() shl 24).toLong())

        // h *= r modulo 2^130 - 5
        val d0 = t4 * s1 + t3 * s2 + t2 * s3 + t1 * s4 + t0 * r0
        // Each limb adds the carry out of the one below, keeping sums within Long range.
        val d1 = t4 * s2 + t3 * s3 + t2 * s4 + t1 * r0 + t0 * r1 + (d0 shr 26)
        val d2 = t4 * s3 + t3 * s4 + t2 * r0 + t1 * r1 + t0 * r2 + (d1 shr 26)
        val d3 = t4 * s4 + t3 * r0 + t2 * r1 + t1 * r2 + t0 * r3 + (d2 shr 26)
        val d4 = t4 * r0 + t3 * r1 + t2 * r2 + t1 * r3 + t0 * r4 + (d3 shr 26)

        h4 = d4 and 0x3FFFFFFL
        // The carry out of the top limb is worth 2^130, so it re-enters the bottom limb times 5.
        val carry = (d4 shr 26) * 5L + (d0 and 0x3FFFFFFL)
        i += 16
        h2 = d2 and 0x3FFFFFFL
        h3 = d3 and 0x3FFFFFFL
        h0 = carry and 0x3FFFFFFL
        h1 = (d1 and 0x3FFFFFFL) + (carry shr 26)
    }

    // Full carry propagation
    val c2 = h2 + (h1 shr 26)
    val g2 = c2 and 0x3FFFFFFL
    val c3 = h3 + (c2 shr 26)
    val g3 = c3 and 0x3FFFFFFL
    val c4 = h4 + (c3 shr 26)
    val g4 = c4 and 0x3FFFFFFL
    val c0 = (c4 shr 26) * 5L + h0
    val g0 = c0 and 0x3FFFFFFL
    val g1 = (h1 and 0x3FFFFFFL) + (c0 shr 26)

    // Compute h - p and select it if it is not negative
    val q0 = g0 + 5L
    val q1 = g1 + (q0 shr 26)
    val q2 = g2 + (q1 shr 26)
    val q3 = g3 + (q2 shr 26)
    // Subtracting 2^26 from the top limb subtracts 2^130, so q is h + 5 - 2^130, that is h minus
    // the prime.
    val q4 = g4 + (q3 shr 26) - 0x4000000L

    // Arithmetic shift spreads the sign: q4 = -3 gives all ones, so g is kept; a non-negative q4
    // gives zero and selects q.
    val mask1 = q4 shr 63
    val mask2 = mask1.inv()

    val m1 = (g1 and mask1) or (q1 and 0x3FFFFFFL and mask2)
    val m2 = (g2 and mask1) or (q2 and 0x3FFFFFFL and mask2)
    val m3 = (q3 and 0x3FFFFFFL and mask2) or (g3 and mask1)

    // Add s, the second half of the key
    val f0 = readUInt32LE(key, 16) + (((g0 and mask1) or (q0 and 0x3FFFFFFL and mask2) or (m1 shl 26)) and 0xFFFFFFFFL)
    val f1 = readUInt32LE(key, 20) + (((m1 shr 6) or (m2 shl 20)) and 0xFFFFFFFFL) + (f0 shr 32)
    val f2 = readUInt32LE(key, 24) + (((m2 shr 12) or (m3 shl 14)) and 0xFFFFFFFFL) + (f1 shr 32)
    // Masking the last word drops the carry above bit 128.
    val f3 = (readUInt32LE(key, 28) + (((m3 shr 18) or (((q4 and mask2) or (g4 and mask1)) shl 8)) and 0xFFFFFFFFL) + (f2 shr 32)) and 0xFFFFFFFFL

    val output = ByteArray(16)

    writeUInt32LE(output, f0 and 0xFFFFFFFFL, 0)
    writeUInt32LE(output, f1 and 0xFFFFFFFFL, 4)
    writeUInt32LE(output, f2 and 0xFFFFFFFFL, 8)
    writeUInt32LE(output, f3, 12)

    return output
}

/**
 * Linear scan; an empty array yields false.
 */
public fun containsInt(xs: IntArray, i: Int): Boolean {
    for (m in xs) {
        if (m == i) return true
    }
    return false
}

/**
 * A null array counts as empty; Objects.equals lets a null element match a null entry.
 */
public fun <T : Any?> containsElement(array: Array<T?>?, element: T?): Boolean {
    val size = array?.size ?: 0

    var i = 0
    while (i < size) {
        if (Objects.equals(array!![i], element)) {
            return true
        }
        i++
    }
    return false
}

/**
 * Shifts the 16-byte value left by one bit across bytes, byte 0 being most significant.
 */
public fun doubleBlock(bs: ByteArray): ByteArray {
    require(bs.size == 16) { "value must be a block." }
    val output = ByteArray(16)
    for (i in 0..15) {
        output[i] = ((bs[i].toInt() shl 1) and 0xFE).toByte()
        if (i < 15) {
            output[i] = (output[i] or (((bs[i + 1].toInt() shr 7) and 1)).toByte())
        }
    }
    // (bs[0] shr 7) is -1 when the top bit is set and 0 otherwise, so 0x87 is XORed into the last
    // byte only when a bit is shifted out.
    output[15] = (output[15] xor (((bs[0].toInt() shr 7) and 0x87)).toByte())
    return output
}

public fun createQuirks(characteristics: CameraCharacteristicsMap): QuirkList {
    val quirks = ArrayList<Quirk?>()
    val hardwareLevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
    // 2 is the LEGACY hardware level.
    if (hardwareLevel != null && hardwareLevel == 2) {
        quirks.add(AutoFocusQuirk(characteristics))
    }
    // Objects.requireNonNull throws NullPointerException when the characteristics lack a hardware
    // level.
    val level: Int = Objects.requireNonNull<Int>(characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL))
    var levelAffected = true
    // Device and model names are case-folded with Locale.US so matching does not depend on the
    // default locale.
    if (ExposureQuirk.DEVICES.contains(Build.DEVICE.lowercase(Locale.US))) {
        if (!ExposureQuirk.HARDWARE_LEVELS.contains(level)) {
            levelAffected = false
        }
        if (levelAffected) {
            quirks.add(ExposureQuirk())
        }
    }
    // LENS_FACING 1 is the back-facing lens.
    if (SamsungLensQuirk.MODELS.contains(Build.MODEL.uppercase(Locale.US)) && Build.BRAND.uppercase(Locale.US) == "SAMSUNG" && characteristics.get(CameraCharacteristics.LENS_FACING) == 1) {
        quirks.add(SamsungLensQuirk())
    }
    if (Build.BRAND.uppercase(Locale.US) == "SAMSUNG" && Build.MODEL.uppercase(Locale.US).startsWith("SM-N920") && characteristics.get(CameraCharacteristics.LENS_FACING) == 1) {
        quirks.add(SamsungN920Quirk())
    }
    return QuirkList(quirks)
}

/**
 * With both inputs in 0–359, opposite facing gives (90 - 270 + 360) % 360 = 180 for source 90,
 * dest 270, and same facing gives (90 + 270) % 360 = 0.
 */
public fun getRelativeImageRotation(destRotationDegrees: Int, sourceRotationDegrees: Int, isOppositeFacing: Boolean): Int {
    val imageRotation = if (isOppositeFacing) {
        (sourceRotationDegrees - destRotationDegrees + 360) % 360
    } else {
        (sourceRotationDegrees + destRotationDegrees) % 360
    }
    // The message is built only when debug logging is on.
    if (CameraLog.isDebugEnabled("CameraOrientationUtil")) {
        CameraLog.debug("CameraOrientationUtil", String.format(
            "getRelativeImageRotation: destRotationDegrees=%s, sourceRotationDegrees=%s, isOppositeFacing=%s, result=%s",
            destRotationDegrees,
            sourceRotationDegrees,
            isOppositeFacing,
            imageRotation
        ), null)
    }
    return imageRotation
}

/**
 * Public so other code can set or reset the cached instance read by getProfileConfig.
 */
@JvmField
public var profileConfig: ProfileConfig? = null

/**
 * Created on first call, a CloudProfileConfig when the config flag is true and otherwise a
 * LocalProfileConfig; later calls return the cached instance.
 */
public fun getProfileConfig(): ProfileConfig {
    if (profileConfig == null) {
        profileConfig = if (MainConfig.instance.getBoolean("CLOUD_PROFILES_ENABLED", false)) CloudProfileConfig() else LocalProfileConfig(
            KeySerializer()
        )
    }
    return profileConfig!!
}

public fun BaseScreenFragment.talnolorViewModelProvider(): ViewModelProvider {
    // The store is the one scoped to this fragment within its activity, paired with the activity's
    // default factory.
    return ViewModelProvider(this.talnolorViewModelStore(), this.requireActivity().defaultViewModelProviderFactory)
}

public fun Fragment.identityHashHex(): String {
    return Integer.toHexString(System.identityHashCode(this))
}

/**
 * Keying by the identity hash gives each fragment instance its own store within the activity's
 * host.
 */
public fun Fragment.talnolorViewModelStore(activity: ComponentActivity = this.requireActivity()): ViewModelStore {
    return activity.scopedViewModelHost(this, this.identityHashHex())
}

/**
 * Each byte becomes two characters, high nibble first; 0xAB maps to DIGITS[10] then DIGITS[11],
 * and an empty array yields an empty string.
 */
public fun toHex(bytes: ByteArray): String {
    val digits = HexChars.DIGITS
    val len = bytes.size
    val buf = CharArray(len * 2)
    var bufIndex = 0
    
    for (index in 0 until len) {
        val i = bytes[index].toInt() and 0xFF
        buf[bufIndex++] = digits[i shr 4]
        buf[bufIndex++] = digits[i and 15]
    }
    return String(buf)
}

public fun Url.isSecureScheme(): Boolean {
    // Only lowercase https and wss match exactly.
    return (this.protocol.name == "https" || this.protocol.name == "wss")
}

public fun readUInt32LE(bs: ByteArray, offset: Int): Long {
    // Masking each byte avoids sign extension, and the final mask turns a negative Int into its
    // unsigned value, so FF FF FF FF reads as 0xFFFFFFFF.
    return ((((((bs[offset].toInt() and 0xFF) or ((bs[offset + 1].toInt() and 0xFF) shl 8)) or ((bs[offset + 2].toInt() and 0xFF) shl 16)) or ((bs[offset + 3].toInt() and 0xFF) shl 24))).toLong()) and 0xFFFFFFFFL
}

@JvmField
public val NO_DECISION: Any = DecisionMarker("NO_DECISION")

@JvmField
public val RETRY_ATOMIC: Any = DecisionMarker("RETRY_ATOMIC")

public fun ComponentActivity.scopedViewModelHost(owner: LifecycleOwner, scopeKey: String): ViewModelStore {
    // ViewModelProvider(this) returns the same ScopedViewModelHost on each call for this activity,
    // so repeated lookups with one key reach one store.
    return ViewModelProvider(this).get(ScopedViewModelHost::class.java).getViewModelStore(owner, scopeKey)
}

public fun ComponentActivity.scopedViewModelProvider(owner: LifecycleOwner, scopeKey: String, factory: ViewModelProvider.Factory = this.defaultViewModelProviderFactory): ViewModelProvider {
    return ViewModelProvider(this.scopedViewModelHost(owner, scopeKey), factory)
}

/**
 * Maps the Surface.ROTATION_0 to ROTATION_3 values 0–3 to degrees; any other value throws.
 */
public fun surfaceRotationToDegrees(rotation: Int): Int {
    return when (rotation) {
        0 -> 0
        1 -> 90
        2 -> 180
        3 -> 270
        else -> throw IllegalArgumentException("Unsupported surface rotation: $rotation")
    }
}

public fun ComponentActivity.scopedViewModel(owner: LifecycleOwner, scopeKey: String): ViewModelProvider {
    return this.scopedViewModelProvider(owner, scopeKey)
}

/**
 * The helpers other classes call as `TalnolorUtils.f(...)`; each goes to the top-level function
 * of the same name above.
 */
object TalnolorUtils {
    @JvmStatic
    fun checkState(condition: Boolean, errorMessage: String?) = app.talnolor.checkState(condition, errorMessage)

    @JvmStatic
    fun identityHashHex(fragment: Fragment): String = fragment.identityHashHex()

    @JvmStatic
    fun getProfileConfig(): ProfileConfig = app.talnolor.getProfileConfig()

    @JvmStatic
    fun talnolorViewModelProvider(fragment: BaseScreenFragment): ViewModelProvider = fragment.talnolorViewModelProvider()

    @JvmStatic
    fun scopedViewModelProvider(activity: ComponentActivity, owner: LifecycleOwner, scopeKey: String): ViewModelProvider =
        activity.scopedViewModelProvider(owner, scopeKey)
}
