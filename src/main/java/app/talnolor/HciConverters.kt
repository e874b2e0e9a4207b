/*
 * Serves as a heap-buffer source for BufferAllocator and BufferReleaser users, binds a fixed table
 * of classes to their encoders, and turns a connection request's journey filters into string keys.
 * registerConverters must run on an EncoderRegistry before that registry encodes any of the listed
 * classes. normalizeJourneyFilters gathers filters from HciJourneyFilters into one list, formats
 * each filter's fields as a colon-joined string, and stores the resulting keys on the request. Two
 * shared instances are kept in the companion, one of them typed only as a releaser.
 */
package app.talnolor

import de.talnolor.hci.model.HCIJourneyFilter
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.LinkedList

/**
 * Buffers come straight from ByteBuffer.allocate, and release ignores what it is given, so allocate
 * makes a new buffer on every call.
 */
open class HciConverters() : BufferAllocator, BufferReleaser {

    /**
     * The integer is ignored; this constructor gives the same object as the no-argument one.
     */
    constructor(i: Int) : this()

    override fun allocate(capacity: Int): ByteBuffer {
        return ByteBuffer.allocate(capacity)
    }

    /**
     * Buffers from allocate live on the JVM heap, so once unreferenced they are reclaimed by the
     * garbage collector.
     */
    override fun release(instance: ByteBuffer) {}

    /**
     * Each call binds one class, by its Java Class object, to one encoder object; the same pairs
     * are registered every time this runs, and the registry decides what a repeated registration
     * does.
     */
    fun registerConverters(config: EncoderRegistry) {
        config.registerEncoder(wx4::class.java, lq4)
        config.registerEncoder(q05::class.java, du4)
        config.registerEncoder(xx4::class.java, nq4)
        config.registerEncoder(ay4::class.java, yq4)
        config.registerEncoder(yx4::class.java, pq4)
        config.registerEncoder(zx4::class.java, zq4)
        config.registerEncoder(mw4::class.java, fp4)
        config.registerEncoder(kw4::class.java, dp4)
        config.registerEncoder(lx4::class.java, zp4)
        config.registerEncoder(n05::class.java, st4)
        config.registerEncoder(iw4::class.java, bp4)
        config.registerEncoder(hw4::class.java, zo4)
        config.registerEncoder(xy4::class.java, pr4)
        config.registerEncoder(j15::class.java, rp4)
        config.registerEncoder(xw4::class.java, vp4)
        config.registerEncoder(tw4::class.java, pp4)
        config.registerEncoder(yy4::class.java, rr4)
        config.registerEncoder(a05::class.java, mt4)
        config.registerEncoder(b05::class.java, ot4)
        config.registerEncoder(jy4::class.java, lr4)
        config.registerEncoder(i15::class.java, ln4)
        config.registerEncoder(wy4::class.java, nr4)
        config.registerEncoder(az4::class.java, tr4)
        config.registerEncoder(dz4::class.java, zr4)
        config.registerEncoder(cz4::class.java, xr4)
        config.registerEncoder(bz4::class.java, vr4)
        config.registerEncoder(mz4::class.java, js4)
        config.registerEncoder(nz4::class.java, ls4)
        config.registerEncoder(pz4::class.java, ps4)
        config.registerEncoder(oz4::class.java, ns4)
        config.registerEncoder(dy4::class.java, jr4)
        config.registerEncoder(qz4::class.java, rs4)
        config.registerEncoder(rz4::class.java, ts4)
        config.registerEncoder(tz4::class.java, vs4)
        config.registerEncoder(vz4::class.java, gt4)
        config.registerEncoder(yz4::class.java, it4)
        config.registerEncoder(wz4::class.java, kt4)
        config.registerEncoder(lz4::class.java, bs4)
        config.registerEncoder(rx4::class.java, hq4)
        config.registerEncoder(hz4::class.java, fs4)
        config.registerEncoder(fz4::class.java, ds4)
        config.registerEncoder(jz4::class.java, hs4)
        config.registerEncoder(d05::class.java, qt4)
        config.registerEncoder(u05::class.java, lu4)
        config.registerEncoder(ov4::class.java, un4)
        config.registerEncoder(av4::class.java, qn4)
        config.registerEncoder(yu4::class.java, on4)
        config.registerEncoder(cv4::class.java, sn4)
        config.registerEncoder(sv4::class.java, yn4)
        config.registerEncoder(qv4::class.java, wn4)
        config.registerEncoder(uv4::class.java, ao4)
        config.registerEncoder(wv4::class.java, co4)
        config.registerEncoder(yv4::class.java, eo4)
        config.registerEncoder(aw4::class.java, go4)
        config.registerEncoder(bw4::class.java, io4)
        config.registerEncoder(cl4::class.java, dn4)
        config.registerEncoder(gl4::class.java, hn4)
        config.registerEncoder(el4::class.java, fn4)
        config.registerEncoder(nx4::class.java, dq4)
        config.registerEncoder(nw4::class.java, hp4)
        config.registerEncoder(jj4::class.java, ll4)
        config.registerEncoder(hj4::class.java, nl4)
        config.registerEncoder(qw4::class.java, lp4)
        config.registerEncoder(nj4::class.java, pl4)
        config.registerEncoder(lj4::class.java, rl4)
        config.registerEncoder(gk4::class.java, xl4)
        config.registerEncoder(ek4::class.java, zl4)
        config.registerEncoder(ck4::class.java, tl4)
        config.registerEncoder(sj4::class.java, vl4)
        config.registerEncoder(kk4::class.java, bm4)
        config.registerEncoder(ik4::class.java, lm4)
        config.registerEncoder(ok4::class.java, nm4)
        config.registerEncoder(mk4::class.java, pm4)
        config.registerEncoder(al4::class.java, zm4)
        config.registerEncoder(yk4::class.java, bn4)
        config.registerEncoder(sk4::class.java, rm4)
        config.registerEncoder(qk4::class.java, tm4)
        config.registerEncoder(wk4::class.java, vm4)
        config.registerEncoder(uk4::class.java, xm4)
        config.registerEncoder(c15::class.java, yt4)
        config.registerEncoder(v05::class.java, jp4)
        config.registerEncoder(z05::class.java, hr4)
        config.registerEncoder(y05::class.java, fr4)
        config.registerEncoder(w05::class.java, tp4)
        config.registerEncoder(b15::class.java, wt4)
        config.registerEncoder(a15::class.java, ut4)
        config.registerEncoder(d15::class.java, au4)
        config.registerEncoder(x05::class.java, aq4)
        config.registerEncoder(g15::class.java, pu4)
        config.registerEncoder(f15::class.java, ru4)
        config.registerEncoder(e15::class.java, nu4)
        config.registerEncoder(o05::class.java, cu4)
        config.registerEncoder(mx4::class.java, cq4)
        config.registerEncoder(sx4::class.java, jq4)
        config.registerEncoder(wu4::class.java, mn4)
        config.registerEncoder(zw4::class.java, xp4)
        config.registerEncoder(px4::class.java, fq4)
        config.registerEncoder(sw4::class.java, np4)
        config.registerEncoder(cy4::class.java, dr4)
        config.registerEncoder(by4::class.java, br4)
        config.registerEncoder(fj4::class.java, jl4)
        config.registerEncoder(r05::class.java, fu4)
        config.registerEncoder(t05::class.java, ju4)
        config.registerEncoder(s05::class.java, hu4)
        config.registerEncoder(uu4::class.java, jn4)
        config.registerEncoder(fw4::class.java, xo4)
        config.registerEncoder(ew4::class.java, vo4)
        config.registerEncoder(dw4::class.java, to4)
    }

    companion object {
        @JvmField
        val INSTANCE = HciConverters()

        /**
         * A second instance of the same class, exposed only through the BufferReleaser type.
         */
        @JvmField
        val ALTERNATE_INSTANCE: BufferReleaser = HciConverters()

        /**
         * Builds the journey filter keys of the request, unless filter mode 2 already comes with keys.
         */
        @JvmStatic
        fun normalizeJourneyFilters(request: ConnectionRequest, map: Map<*, *>?) {
            // Existing keys are kept only in filter mode 2; in any other mode they are rebuilt and
            // overwritten, even when already set.
            if (request.filterMode == 2 && request.filterKeys != null) {
                return
            }
            // Request filters are added first and option filters after them, so the keys keep that
            // order.
            val out = LinkedList<HCIJourneyFilter>()
            HciJourneyFilters.addRequestFilters(out, request)
            // The map argument may be null and is passed through unchanged.
            HciJourneyFilters.addOptionFilters(out, null, request, map)

            // A filter with type A, mode B, value 3, null meta and locIdx 0 yields "A:B:3:null:0"
            // before JourneyFilterKey.of, since string templates render null as "null".
            val normalized: MutableList<String> = ArrayList()
            for (filter in out) {
                normalized.add(
                    JourneyFilterKey.of(
                        "${filter.type}:${filter.mode}:${filter.value}:${filter.meta}:${filter.locIdx}"
                    )
                )
            }
            // When no filters were gathered, the request gets an empty list rather than null.
            request.filterKeys = normalized
        }
    }
}
