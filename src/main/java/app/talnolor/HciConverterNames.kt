package app.talnolor

import java.nio.ByteBuffer

// Names of an obfuscated library copy (an encoder registry and a buffer allocator) that HciConverters
// uses; the library is not served, so each name is the smallest declaration its uses need.

/** Allocates buffers of a capacity. */
interface q3 {
    fun b(capacity: Int): ByteBuffer
}

/** Takes back a buffer. */
interface `is` {
    fun a(instance: ByteBuffer)
}

/** An encoder registry: [a] registers the encoder of a model class. */
interface oe0 {
    fun a(type: Class<*>, encoder: Any): oe0
}

// Model classes.
class a05
class a15
class al4
class av4
class aw4
class ay4
class az4
class b05
class b15
class bw4
class by4
class bz4
class c15
class ck4
class cl4
class cv4
class cy4
class cz4
class d05
class d15
class dw4
class dy4
class dz4
class e15
class ek4
class el4
class ew4
class f15
class fj4
class fw4
class fz4
class g15
class gk4
class gl4
class hj4
class hw4
class hz4
class i15
class ik4
class iw4
class j15
class jj4
class jy4
class jz4
class kk4
class kw4
class lj4
class lx4
class lz4
class mk4
class mw4
class mx4
class mz4
class n05
class nj4
class nw4
class nx4
class nz4
class o05
class ok4
class ov4
class oz4
class px4
class pz4
class q05
class qk4
class qv4
class qw4
class qz4
class r05
class rx4
class rz4
class s05
class sj4
class sk4
class sv4
class sw4
class sx4
class t05
class tw4
class tz4
class u05
class uk4
class uu4
class uv4
class v05
class vz4
class w05
class wk4
class wu4
class wv4
class wx4
class wy4
class wz4
class x05
class xw4
class xx4
class xy4
class y05
class yk4
class yu4
class yv4
class yx4
class yy4
class yz4
class z05
class zw4
class zx4

// Encoder singletons; `a` is the instance.
object ao4 { val a get() = this }
object aq4 { val a get() = this }
object au4 { val a get() = this }
object bm4 { val a get() = this }
object bn4 { val a get() = this }
object bp4 { val a get() = this }
object br4 { val a get() = this }
object bs4 { val a get() = this }
object co4 { val a get() = this }
object cq4 { val a get() = this }
object cu4 { val a get() = this }
object dn4 { val a get() = this }
object dp4 { val a get() = this }
object dq4 { val a get() = this }
object dr4 { val a get() = this }
object ds4 { val a get() = this }
object du4 { val a get() = this }
object eo4 { val a get() = this }
object fn4 { val a get() = this }
object fp4 { val a get() = this }
object fq4 { val a get() = this }
object fr4 { val a get() = this }
object fs4 { val a get() = this }
object fu4 { val a get() = this }
object go4 { val a get() = this }
object gt4 { val a get() = this }
object hn4 { val a get() = this }
object hp4 { val a get() = this }
object hq4 { val a get() = this }
object hr4 { val a get() = this }
object hs4 { val a get() = this }
object hu4 { val a get() = this }
object io4 { val a get() = this }
object it4 { val a get() = this }
object jl4 { val a get() = this }
object jn4 { val a get() = this }
object jp4 { val a get() = this }
object jq4 { val a get() = this }
object jr4 { val a get() = this }
object js4 { val a get() = this }
object ju4 { val a get() = this }
object kt4 { val a get() = this }
object ll4 { val a get() = this }
object lm4 { val a get() = this }
object ln4 { val a get() = this }
object lp4 { val a get() = this }
object lq4 { val a get() = this }
object lr4 { val a get() = this }
object ls4 { val a get() = this }
object lu4 { val a get() = this }
object mn4 { val a get() = this }
object mt4 { val a get() = this }
object nl4 { val a get() = this }
object nm4 { val a get() = this }
object np4 { val a get() = this }
object nq4 { val a get() = this }
object nr4 { val a get() = this }
object ns4 { val a get() = this }
object nu4 { val a get() = this }
object on4 { val a get() = this }
object ot4 { val a get() = this }
object pl4 { val a get() = this }
object pm4 { val a get() = this }
object pp4 { val a get() = this }
object pq4 { val a get() = this }
object pr4 { val a get() = this }
object ps4 { val a get() = this }
object pu4 { val a get() = this }
object qn4 { val a get() = this }
object qt4 { val a get() = this }
object rl4 { val a get() = this }
object rm4 { val a get() = this }
object rp4 { val a get() = this }
object rr4 { val a get() = this }
object rs4 { val a get() = this }
object ru4 { val a get() = this }
object sn4 { val a get() = this }
object st4 { val a get() = this }
object tl4 { val a get() = this }
object tm4 { val a get() = this }
object to4 { val a get() = this }
object tp4 { val a get() = this }
object tr4 { val a get() = this }
object ts4 { val a get() = this }
object un4 { val a get() = this }
object ut4 { val a get() = this }
object vl4 { val a get() = this }
object vm4 { val a get() = this }
object vo4 { val a get() = this }
object vp4 { val a get() = this }
object vr4 { val a get() = this }
object vs4 { val a get() = this }
object wn4 { val a get() = this }
object wt4 { val a get() = this }
object xl4 { val a get() = this }
object xm4 { val a get() = this }
object xo4 { val a get() = this }
object xp4 { val a get() = this }
object xr4 { val a get() = this }
object yn4 { val a get() = this }
object yq4 { val a get() = this }
object yt4 { val a get() = this }
object zl4 { val a get() = this }
object zm4 { val a get() = this }
object zo4 { val a get() = this }
object zp4 { val a get() = this }
object zq4 { val a get() = this }
object zr4 { val a get() = this }
