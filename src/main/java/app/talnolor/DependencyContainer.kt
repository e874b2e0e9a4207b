package app.talnolor

/** Hands out the instances a component depends on, by their class. */
interface DependencyContainer {
    fun <T> resolve(type: Class<T>): T
}

/** Makes a component's instance from the dependencies a [DependencyContainer] resolves. */
fun interface InstanceFactory {
    fun create(container: DependencyContainer): Any
}

/** A service registration: the class a service is registered as, with the dependency it uses. */
class ServiceBinding {
    data class Entry(val type: Class<*>, val dependency: Any?)
}

/** The kind of service [BufferOperations] registers. */
interface RegisteredService

/** The dependency a [RegisteredService] binding is made with. */
interface ServiceDependency
