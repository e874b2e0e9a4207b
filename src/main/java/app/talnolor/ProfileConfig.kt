package app.talnolor

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import de.talnolor.utils.livedata.Event

/** A stored request profile: request options under a [name], told apart by [id]. */
class RequestProfile(val id: String, val name: String, val optionValues: Map<String, Any?> = emptyMap())

/** The request profiles the user keeps, and the errors of changing them. */
abstract class ProfileConfig {
    protected val profileList = MutableLiveData<List<RequestProfile>>(emptyList())
    protected val errorEvent = MutableLiveData<Event<Any?>>()
    private var lastDeleted: RequestProfile? = null

    val profiles: LiveData<List<RequestProfile>> get() = profileList
    val error: LiveData<Event<Any?>> get() = errorEvent

    abstract fun addProfile(profile: RequestProfile)

    protected abstract fun removeProfile(profile: RequestProfile)

    fun deleteProfile(profile: RequestProfile) {
        removeProfile(profile)
        lastDeleted = profile
    }

    /** Brings back the profile deleted last. */
    fun undoDelete() {
        lastDeleted?.let { addProfile(it) }
        lastDeleted = null
    }
}

/** Profiles kept on the device; [serializer] tells profiles with the same key apart. */
class LocalProfileConfig(val serializer: KeySerializer) : ProfileConfig() {
    override fun addProfile(profile: RequestProfile) {
        profileList.value = profileList.value.orEmpty().filter { it.id != profile.id } + profile
    }

    override fun removeProfile(profile: RequestProfile) {
        profileList.value = profileList.value.orEmpty() - profile
    }
}

/** Profiles of a cloud account: no cloud service is reachable, so it holds none and a change fails. */
class CloudProfileConfig : ProfileConfig() {
    override fun addProfile(profile: RequestProfile) {
        errorEvent.value = Event(UnsupportedOperationException("no cloud profile service"))
    }

    override fun removeProfile(profile: RequestProfile) = addProfile(profile)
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
