// Stub: a small stand-in for the push server (config PUSH_SERVER_URL), for tests on this machine.
// It keeps the registrations and subscriptions that the app's own calls create and answers the
// calls the app makes, on a free loopback port (every call names the registration as id=; the app posts
// the parameters as the request body):
//   /registration/add                     - registers a device;
//   /registration/remove                  - removes a registration and its subscriptions;
//   /subscriptions/add?subscription=<s>   - subscribes the registration to <s> (not paused);
//   /subscriptions/remove                 - removes all subscriptions of the registration
//                                           (with subscription=<s>: only <s>);
//   /profile/update?profile=<json>        - keeps the registration's push profile and answers it;
//   /subscriptions/pause?subscription=<s>&pause=<b>&today=<b>
//                                         - pauses or resumes <s> (empty: all of them); answers
//                                           {"<subscription>": paused, ...} for the registration.
// An unknown registration gets 404.
package stubs.push

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.URLDecoder
import stubs.LoopbackStubServer

class PushStubServer : LoopbackStubServer() {

    /** The subscriptions of each registration and whether each is paused. */
    val registrations = HashMap<String, LinkedHashMap<String, Boolean>>()

    /** The push profile (JSON) of each registration. */
    val profiles = HashMap<String, String>()

    override fun addContexts(server: HttpServer) {
        server.createContext("/") { ex -> synchronized(this) { handle(ex) } }
    }

    private fun handle(ex: HttpExchange) {
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val query = listOfNotNull(ex.requestURI.rawQuery, body).joinToString("&").split('&').filter { it.isNotEmpty() }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }
        val id = query["id"].orEmpty()
        val path = ex.requestURI.path.trim('/')
        if (path == "registration/add") {
            registrations.getOrPut(id) { LinkedHashMap() }
            return answer(ex, 200, "{}")
        }
        val subscriptions = registrations[id] ?: return answer(ex, 404, """{"error":"UNKNOWN_REGISTRATION"}""")
        when (path) {
            "profile/update" -> {
                profiles[id] = query["profile"] ?: "{}"
                return answer(ex, 200, profiles.getValue(id))
            }
            "registration/remove" -> registrations.remove(id)
            "subscriptions/add" -> subscriptions[query["subscription"].orEmpty()] = false
            "subscriptions/remove" -> if ("subscription" in query) subscriptions.remove(query["subscription"]) else subscriptions.clear()
            "subscriptions/pause" -> {
                val which = query["subscription"].orEmpty()
                val pause = query["pause"] == "true"
                subscriptions.keys.filter { which.isEmpty() || it == which }.forEach { subscriptions[it] = pause }
            }
            else -> return answer(ex, 404, """{"error":"NOT_FOUND"}""")
        }
        answer(ex, 200, subscriptions.entries.joinToString(",", "{", "}") { "\"${it.key}\":${it.value}" })
    }

    private fun answer(ex: HttpExchange, status: Int, json: String) {
        val bytes = json.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}
