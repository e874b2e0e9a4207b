package app.talnolor

import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor

/** The JSON encoder's errors (the library keeps its own internal). */
object JsonExceptions {
    fun invalidKeyKindException(keyDescriptor: SerialDescriptor) = SerializationException(
        "Value of type '${keyDescriptor.serialName}' can't be used in JSON as a key in the map. " +
            "It should have either primitive or enum kind, but its kind is '${keyDescriptor.kind}'."
    )
}
