package app.talnolor

import java.lang.reflect.Type

/** Names types as Kotlin's reflection prints them: arrays as `Component[]`, others by their type name. */
object TypeNames {
    fun nameOf(type: Type): String =
        if (type is Class<*> && type.isArray) {
            val unwrap = generateSequence(type, ComponentTypeGetter)
            unwrap.last().name + "[]".repeat(unwrap.count() - 1)
        } else {
            type.typeName
        }
}
