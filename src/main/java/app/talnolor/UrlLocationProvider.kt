/*
 * Fetches locations for a map area by filling a URL template and parsing the HCI response. The
 * template's zoom and bounding-box placeholders get the query's zoom level and E6 corner
 * coordinates. Any "layer" text is replaced by the query's layers joined with "+". The request is
 * a GET using the executor's request properties. A NetworkException propagates to the caller; a
 * missing bounding box, an empty template or any other failure gives an empty list.
 */
package app.talnolor

import android.content.Context
import android.text.TextUtils
import de.talnolor.data.TalnolorDataTypes
import de.talnolor.data.Location
import de.talnolor.hci.model.HCIResult
import java.util.LinkedList

/**
 * Provider that loads locations by fetching HCI data from a configurable URL template.
 */
open class UrlLocationProvider(urlTemplate: String) : LocationProvider {

    private var urlTemplate: String = urlTemplate

    public override 
    fun fetchLocations(context: Context, query: LocationQuery): List<Location> {
        if (query.boundingBoxMin == null || query.boundingBoxMax == null || TextUtils.isEmpty(urlTemplate)) {
            return LinkedList()
        }
        var url = UrlUtils.prepareUrl(
            context,
            urlTemplate.replace("$(z)", query.zoomLevel.toString())
                .replace("$(bbox_minx)", query.boundingBoxMin.getLongitudeE6().toString())
                .replace("$(bbox_miny)", query.boundingBoxMin.getLatitudeE6().toString())
                .replace("$(bbox_maxx)", query.boundingBoxMax.getLongitudeE6().toString())
                .replace("$(bbox_maxy)", query.boundingBoxMax.getLatitudeE6().toString())
        )
        // This replaces every occurrence of the substring, including inside longer words. Layers
        // [a, b] become "a+b", and null or empty layers become an empty string.
        if (url.contains("layer")) {
            val layerBuilder = StringBuilder()
            var separator: String = ""
            val iterator = query.layers?.iterator()
            while (iterator != null && iterator.hasNext()) {
                layerBuilder.append(separator)
                val layer = iterator.next()
                layerBuilder.append(layer)
                separator = "+"
            }
            url = url.replace("layer", layerBuilder.toString())
        }
        var res: HCIResult? = null
        try {
            val executor: HciExecutor = UrlHciExecutor(context)
            try {
                val data = HttpRequestTask(executor.context).execute(
                    url,
                    executor.requestProperties,
                    TalnolorDataTypes.HttpMethod.GET
                )
                // Non-network errors from the request or the parsing are swallowed here, leaving
                // res null, so the method falls through to the empty list.
                res = executor.parseResponse(data)
            } catch (networkException: NetworkException) {
                throw networkException
            } catch (e: Exception) {

            }
            res?.let {
                return HciLocationParser().parse(it, true)
            }
        } catch (e: Exception) {
            // Only reachable for exceptions thrown outside the inner try, such as while creating
            // the executor or parsing locations.
            if (e is NetworkException) throw e
            // any other failure is ignored and results in an empty list
        }
        return LinkedList()
    }
}
