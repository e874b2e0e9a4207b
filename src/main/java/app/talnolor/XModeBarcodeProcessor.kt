/*
 * Turns scanned codes into a location string. process tries the codes in order and returns the
 * first success. resolve parses a code with XModeCode and puts its type and Base64 content into a
 * LocationQuery. It then searches and returns the first location found. The context is held
 * weakly, so once it has been collected every resolve fails.
 */
package app.talnolor

import android.content.Context
import android.util.Base64
import androidx.lifecycle.LifecycleOwner
import de.talnolor.data.Location
import de.talnolor.qrscanner.BarcodeProcessor
import de.talnolor.utils.Result
import de.talnolor.utils.getOrNull
import java.lang.ref.WeakReference

public class XModeBarcodeProcessor(
    scanner: ScanAnalyzer,
    lifecycleOwner: LifecycleOwner,
    context: Context
) :
    BarcodeProcessor(scanner, lifecycleOwner) {
    /**
     * Weak, so a long-lived processor does not keep the context alive. It is assigned in the init
     * block at the end of the class.
     */
    private val contextRef: WeakReference<Context>

    suspend fun resolve(code: String?): Result<String> {
        val context = contextRef.get() ?: return Result.Failure(Exception())
        if (code == null) return Result.Failure(Exception())
        return try {
            val qrCode = XModeCode.parse(context, code)
            val query = LocationQuery()
            query.codeType = qrCode.codeType()
            // NO_WRAP keeps the encoded content on one line, without line breaks.
            query.codeData = Base64.encodeToString(qrCode.content(context).toByteArray(), Base64.NO_WRAP)
            val loc = resolveLocation(context, query)
            if (loc == null) Result.Failure(Exception()) else Result.Success(
                loc.locationAsString
            )
        } catch (e: Exception) {
            Result.Failure(e)
        }
    }

    suspend fun resolveLocation(context: Context, query: LocationQuery): Location? {
        // A search without a value gives null. Otherwise the first element is taken as the
        // location.
        val locations = LocationSearcher(context).search(query).getOrNull() as List<*>?
        return if (locations == null) null else ListUtils.firstOrNull(locations) as Location?
    }

    public override suspend fun process(json: List<String?>?): Result<String> {
        // Null entries simply fail in resolve, and the loop moves on to the next code.
        for (s in json!!) {
            val res = resolve(s)
            if (res is Result.Success<*>) {
                return res
            }
        }
        return Result.Failure(Exception())
    }

    init {
        contextRef = WeakReference(context)
    }
}
