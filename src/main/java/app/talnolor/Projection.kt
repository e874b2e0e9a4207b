package app.talnolor

internal data class Projection(@JvmField val variance: Variance?, @JvmField val bound: ProjectedType?) {

    /**
     * A null variance prints "*", INVARIANT prints only the bound, and IN or OUT prefix it.
     */
    override fun toString(): String {
        return when (variance) {
            null -> "*"
            Variance.INVARIANT -> bound.toString()
            Variance.IN -> "in $bound"
            Variance.OUT -> "out $bound"
        }
    }

    companion object {
        init {
            // Star projection, created when the class is loaded.
            Projection(null, null)
        }
    }
}
