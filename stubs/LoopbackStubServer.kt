// Stub plumbing: the HTTP server on a free loopback port that each stub server (stubs/*) answers on.
package stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

/** A stub server on a free loopback port; [addContexts] sets up its paths when it starts. */
abstract class LoopbackStubServer {
    private var server: HttpServer? = null

    val baseUrl: String get() = "http://127.0.0.1:${server!!.address.port}"

    protected abstract fun addContexts(server: HttpServer)

    /** Starts on a free loopback port and returns the base URL, e.g. "http://127.0.0.1:41234". */
    fun start(): String {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        addContexts(s)
        s.start()
        server = s
        return baseUrl
    }

    fun stop() {
        server?.stop(0)
        server = null
    }
}
