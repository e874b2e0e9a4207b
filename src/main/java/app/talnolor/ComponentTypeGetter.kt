package app.talnolor

object ComponentTypeGetter : Function1<Class<*>, Class<*>?> {
    /**
     * Null for classes that are not arrays.
     */
    override fun invoke(p1: Class<*>): Class<*>? {
        return p1.componentType
    }
}
