package app.talnolor

import de.talnolor.hci.model.HCIJourneyFilter
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.LinkedList

/**
 * Buffers come straight from ByteBuffer.allocate, and a ignores what it is given, so b allocates a
 * new buffer on every call.
 */
open class HciConverters() : q3, `is` {

    /**
     * The Int argument is ignored.
     */
    constructor(i: Int) : this()

    override fun b(capacity: Int): ByteBuffer {
        return ByteBuffer.allocate(capacity)
    }

    override fun a(instance: ByteBuffer) {}

    /**
     * Maps each model class to the singleton of its converter, one line per class. This method
     * registers only the listed classes, so a new class needs its own line.
     */
    fun registerConverters(config: oe0) {
        config.a(wx4::class.java, lq4.a)
        config.a(q05::class.java, du4.a)
        config.a(xx4::class.java, nq4.a)
        config.a(ay4::class.java, yq4.a)
        config.a(yx4::class.java, pq4.a)
        config.a(zx4::class.java, zq4.a)
        config.a(mw4::class.java, fp4.a)
        config.a(kw4::class.java, dp4.a)
        config.a(lx4::class.java, zp4.a)
        config.a(n05::class.java, st4.a)
        config.a(iw4::class.java, bp4.a)
        config.a(hw4::class.java, zo4.a)
        config.a(xy4::class.java, pr4.a)
        config.a(j15::class.java, rp4.a)
        config.a(xw4::class.java, vp4.a)
        config.a(tw4::class.java, pp4.a)
        config.a(yy4::class.java, rr4.a)
        config.a(a05::class.java, mt4.a)
        config.a(b05::class.java, ot4.a)
        config.a(jy4::class.java, lr4.a)
        config.a(i15::class.java, ln4.a)
        config.a(wy4::class.java, nr4.a)
        config.a(az4::class.java, tr4.a)
        config.a(dz4::class.java, zr4.a)
        config.a(cz4::class.java, xr4.a)
        config.a(bz4::class.java, vr4.a)
        config.a(mz4::class.java, js4.a)
        config.a(nz4::class.java, ls4.a)
        config.a(pz4::class.java, ps4.a)
        config.a(oz4::class.java, ns4.a)
        config.a(dy4::class.java, jr4.a)
        config.a(qz4::class.java, rs4.a)
        config.a(rz4::class.java, ts4.a)
        config.a(tz4::class.java, vs4.a)
        config.a(vz4::class.java, gt4.a)
        config.a(yz4::class.java, it4.a)
        config.a(wz4::class.java, kt4.a)
        config.a(lz4::class.java, bs4.a)
        config.a(rx4::class.java, hq4.a)
        config.a(hz4::class.java, fs4.a)
        config.a(fz4::class.java, ds4.a)
        config.a(jz4::class.java, hs4.a)
        config.a(d05::class.java, qt4.a)
        config.a(u05::class.java, lu4.a)
        config.a(ov4::class.java, un4.a)
        config.a(av4::class.java, qn4.a)
        config.a(yu4::class.java, on4.a)
        config.a(cv4::class.java, sn4.a)
        config.a(sv4::class.java, yn4.a)
        config.a(qv4::class.java, wn4.a)
        config.a(uv4::class.java, ao4.a)
        config.a(wv4::class.java, co4.a)
        config.a(yv4::class.java, eo4.a)
        config.a(aw4::class.java, go4.a)
        config.a(bw4::class.java, io4.a)
        config.a(cl4::class.java, dn4.a)
        config.a(gl4::class.java, hn4.a)
        config.a(el4::class.java, fn4.a)
        config.a(nx4::class.java, dq4.a)
        config.a(nw4::class.java, hp4.a)
        config.a(jj4::class.java, ll4.a)
        config.a(hj4::class.java, nl4.a)
        config.a(qw4::class.java, lp4.a)
        config.a(nj4::class.java, pl4.a)
        config.a(lj4::class.java, rl4.a)
        config.a(gk4::class.java, xl4.a)
        config.a(ek4::class.java, zl4.a)
        config.a(ck4::class.java, tl4.a)
        config.a(sj4::class.java, vl4.a)
        config.a(kk4::class.java, bm4.a)
        config.a(ik4::class.java, lm4.a)
        config.a(ok4::class.java, nm4.a)
        config.a(mk4::class.java, pm4.a)
        config.a(al4::class.java, zm4.a)
        config.a(yk4::class.java, bn4.a)
        config.a(sk4::class.java, rm4.a)
        config.a(qk4::class.java, tm4.a)
        config.a(wk4::class.java, vm4.a)
        config.a(uk4::class.java, xm4.a)
        config.a(c15::class.java, yt4.a)
        config.a(v05::class.java, jp4.a)
        config.a(z05::class.java, hr4.a)
        config.a(y05::class.java, fr4.a)
        config.a(w05::class.java, tp4.a)
        config.a(b15::class.java, wt4.a)
        config.a(a15::class.java, ut4.a)
        config.a(d15::class.java, au4.a)
        config.a(x05::class.java, aq4.a)
        config.a(g15::class.java, pu4.a)
        config.a(f15::class.java, ru4.a)
        config.a(e15::class.java, nu4.a)
        config.a(o05::class.java, cu4.a)
        config.a(mx4::class.java, cq4.a)
        config.a(sx4::class.java, jq4.a)
        config.a(wu4::class.java, mn4.a)
        config.a(zw4::class.java, xp4.a)
        config.a(px4::class.java, fq4.a)
        config.a(sw4::class.java, np4.a)
        config.a(cy4::class.java, dr4.a)
        config.a(by4::class.java, br4.a)
        config.a(fj4::class.java, jl4.a)
        config.a(r05::class.java, fu4.a)
        config.a(t05::class.java, ju4.a)
        config.a(s05::class.java, hu4.a)
        config.a(uu4::class.java, jn4.a)
        config.a(fw4::class.java, xo4.a)
        config.a(ew4::class.java, vo4.a)
        config.a(dw4::class.java, to4.a)
    }

    companion object {
        @JvmField
        val INSTANCE = HciConverters()

        /**
         * A second instance of the same class, exposed only through the `is` type.
         */
        @JvmField
        val ALTERNATE_INSTANCE: `is` = HciConverters()

        /**
         * Builds the journey filter keys of the request, unless filter mode 2 already comes with keys.
         */
        @JvmStatic
        fun normalizeJourneyFilters(request: ConnectionRequest, map: Map<*, *>?) {
            // Keys already present with filter mode 2 are kept. Any other mode, or mode 2 without
            // keys, rebuilds them and replaces the old list.
            if (request.filterMode == 2 && request.filterKeys != null) {
                return
            }
            val out = LinkedList<HCIJourneyFilter>()
            // Request filters go in before option filters, and the keys keep this order.
            HciJourneyFilters.addRequestFilters(out, request)
            HciJourneyFilters.addOptionFilters(out, null, request, map)

            val normalized: MutableList<String> = ArrayList()
            for (filter in out) {
                // Joins five fields with colons, so 7, 0, 12, null and 3 give "7:0:12:null:3". A
                // null field turns into the text null.
                normalized.add(
                    JourneyFilterKey.of(
                        "${filter.type}:${filter.mode}:${filter.value}:${filter.meta}:${filter.locIdx}"
                    )
                )
            }
            // An empty list results when no filters were added.
            request.filterKeys = normalized
        }
    }
}
