/*
 * Builds Typeface objects from font resources through one interface with an implementation per
 * range of SDK levels. The API 26, 28 and 29 classes hand a font family to androidx core's own
 * implementations. The legacy class loads a single font through a temporary copy, and for a family
 * it loads only the entry that best fits the requested style. The API 24 class instead builds a
 * platform FontFamily from every entry by reflection. The reflective handles in its companion are
 * resolved once, when the class is loaded, and become null where the platform lacks the class,
 * constructor or factory.
 */
package app.talnolor

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry
import androidx.core.graphics.TypefaceCompatApi26Impl
import androidx.core.graphics.TypefaceCompatApi28Impl
import androidx.core.graphics.TypefaceCompatApi29Impl
import androidx.core.graphics.TypefaceCompatUtil
import java.lang.reflect.Constructor
import java.lang.reflect.Method
import kotlin.math.abs

/** Builds typefaces from font resources for one range of SDK levels; [TypefaceCompat] picks one per process. */
interface TypefaceCompatImpl {
    fun createFromResourcesFontFile(context: Context, resources: Resources, id: Int, path: String?, style: Int): Typeface?

    fun createFromFontFamilyFiles(
        context: Context, entry: FontFamilyFilesResourceEntry, resources: Resources, style: Int,
    ): Typeface?
}

/** API 29 and later: core's public implementation. */
class TypefaceCompatImplApi29 : TypefaceCompatApi29Impl(), TypefaceCompatImpl {
    override fun createFromFontFamilyFiles(
        context: Context, entry: FontFamilyFilesResourceEntry, resources: Resources, style: Int,
    ): Typeface? = createFromFontFamilyFilesResourceEntry(context, entry, resources, style)
}

/** API 28: core's public implementation. */
class TypefaceCompatImplApi28 : TypefaceCompatApi28Impl(), TypefaceCompatImpl {
    override fun createFromFontFamilyFiles(
        context: Context, entry: FontFamilyFilesResourceEntry, resources: Resources, style: Int,
    ): Typeface? = createFromFontFamilyFilesResourceEntry(context, entry, resources, style)
}

/** API 26 and 27: core's public implementation. */
class TypefaceCompatImplApi26 : TypefaceCompatApi26Impl(), TypefaceCompatImpl {
    override fun createFromFontFamilyFiles(
        context: Context, entry: FontFamilyFilesResourceEntry, resources: Resources, style: Int,
    ): Typeface? = createFromFontFamilyFilesResourceEntry(context, entry, resources, style)
}

/**
 * Before API 24: a font file goes through a temporary file; of a family only the entry that
 * fits the style best is loaded.
 */
open class TypefaceCompatImplLegacy : TypefaceCompatImpl {
    override fun createFromResourcesFontFile(
        context: Context, resources: Resources, id: Int, path: String?, style: Int,
    ): Typeface? {
        // No temporary file means no typeface; nothing is copied or created.
        val file = TypefaceCompatUtil.getTempFile(context) ?: return null
        return try {
            // copyToFile reports failure as false, which is turned into null instead of loading a
            // partial file.
            if (TypefaceCompatUtil.copyToFile(file, resources, id)) Typeface.createFromFile(file.path) else null
        } catch (e: RuntimeException) {
            // A RuntimeException from reading the font, such as a file that is not a valid font,
            // ends as null rather than reaching the caller.
            null
        } finally {
            // The temporary file is deleted on every path: success, null or exception.
            file.delete()
        }
    }

    override fun createFromFontFamilyFiles(
        context: Context, entry: FontFamilyFilesResourceEntry, resources: Resources, style: Int,
    ): Typeface? {
        // The style bits become a weight: without BOLD it is 400, with BOLD it is 700; ITALIC is
        // checked on its own.
        val weight = if (style and Typeface.BOLD == 0) 400 else 700
        val italic = style and Typeface.ITALIC != 0
        // Weight distance counts double and an italic mismatch adds only 1, so weight decides
        // first. For a request of 700 upright, an entry of 400 upright scores 600 and one of 700
        // italic scores 1, so the italic 700 wins. Ties keep the earlier entry, and an empty
        // family returns null.
        val best = entry.entries.minByOrNull { abs(it.weight - weight) * 2 + if (it.isItalic == italic) 0 else 1 }
            ?: return null
        // Only the chosen entry's file is loaded, by its resource id and file name, with the
        // original style.
        return TypefaceCompat.createFromResources(context, resources, best.resourceId, best.fileName, style)
    }
}

/** API 24 and 25: a family with all its entries, through the hidden `FontFamily.addFontWeightStyle`. */
class TypefaceCompatImplApi24 : TypefaceCompatImplLegacy() {
    override fun createFromFontFamilyFiles(
        context: Context, entry: FontFamilyFilesResourceEntry, resources: Resources, style: Int,
    ): Typeface? {
        // Each call builds a new FontFamily, which is then filled with every entry of the family.
        val family = familyCtor?.newInstance() ?: return null
        for (e in entry.entries) {
            // Every entry's font is copied into a direct buffer; if one copy fails, the whole
            // family is dropped and null is returned.
            val buffer = TypefaceCompatUtil.copyToDirectBuffer(context, resources, e.resourceId) ?: return null
            // The arguments are the buffer, the TTC index, a null list, the weight and the italic
            // flag; any result other than true abandons the family.
            if (fontMethod!!.invoke(family, buffer, e.ttcIndex, null, e.weight, e.isItalic) != true) return null
        }
        // The factory takes an array of FontFamily, so a one-element array of the reflected class
        // is built to hold the family.
        val families = java.lang.reflect.Array.newInstance(familyCtor.declaringClass, 1)
        java.lang.reflect.Array.set(families, 0, family)
        // The factory is static, so it is invoked with a null receiver.
        return createFromFamilies?.invoke(null, families) as Typeface?
    }

    companion object {
        /**
         * If this class is missing, every handle below stays null.
         */
        private val familyClass: Class<*>? = try {
            Class.forName("android.graphics.FontFamily")
        } catch (e: ClassNotFoundException) {
            null
        }
        private val familyCtor: Constructor<*>? = try {
            familyClass?.getConstructor()
        } catch (e: NoSuchMethodException) {
            null
        }
        private val createFromFamilies: Method? = try {
            familyClass?.let {
                // FontFamily[] cannot be named at compile time, so its class is taken from an
                // array instance.
                val arrayClass = java.lang.reflect.Array.newInstance(it, 1).javaClass
                Typeface::class.java.getMethod("createFromFamiliesWithDefault", arrayClass)
            }
        } catch (e: NoSuchMethodException) {
            null
        }

        /** `FontFamily.addFontWeightStyle(ByteBuffer, int, List, int, boolean)`, null where the platform lacks it. */
        @JvmField
        val fontMethod: Method? = try {
            // Left null unless both the constructor and the factory were found.
            if (familyCtor == null || createFromFamilies == null) null
            else familyClass!!.getMethod(
                "addFontWeightStyle", java.nio.ByteBuffer::class.java, Int::class.javaPrimitiveType,
                List::class.java, Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
            )
        } catch (e: NoSuchMethodException) {
            null
        }
    }
}
