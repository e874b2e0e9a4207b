/*
 * Returns a class's array element type, or null when the class is not an array.
 */
package app.talnolor

object ComponentTypeGetter : Function1<Class<*>, Class<*>?> {
    override fun invoke(type: Class<*>): Class<*>? {
        return type.componentType
    }
}
