package app.talnolor

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** The request profiles the user keeps, and the errors of changing them. */
abstract class ProfileConfig {
    protected val profileList = MutableLiveData<List<Any>>(emptyList())
    protected val errorEvent = MutableLiveData<Any?>()

    val profiles: LiveData<List<Any>> get() = profileList
    val error: LiveData<Any?> get() = errorEvent

    abstract fun deleteProfile(profile: Any)
}

/** Profiles kept on the device; [serializer] tells profiles with the same key apart. */
class LocalProfileConfig(val serializer: KeySerializer) : ProfileConfig() {
    override fun deleteProfile(profile: Any) {
        profileList.value = profileList.value.orEmpty() - profile
    }
}

/** Profiles of a cloud account: no cloud service is reachable, so it holds none. */
class CloudProfileConfig : ProfileConfig() {
    override fun deleteProfile(profile: Any) = Unit
}

/** A key made of named values. */
class KeyObject(val values: Map<String, String?>)

/** Writes a [KeyObject] as JSON text, names in order, so equal keys give equal text. */
class KeySerializer {
    fun serialize(key: KeyObject): String =
        kotlinx.serialization.json.JsonObject(
            key.values.toSortedMap().mapValues { kotlinx.serialization.json.JsonPrimitive(it.value) }
        ).toString()
}
