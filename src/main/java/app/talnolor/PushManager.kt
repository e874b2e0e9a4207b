package app.talnolor

import kotlinx.coroutines.sync.Mutex

/** The device's push subscriptions by id. */
class PushManager private constructor() {
    val store = HashMap<String, PushSubscription>()

    /** A connection can be subscribed once. */
    fun canSubscribe(connection: Connection): Boolean = store.values.none { it.connection === connection }

    companion object {
        private val instance = PushManager()

        @JvmStatic
        fun instance(): PushManager = instance
    }
}

/** A push subscription (abo) for a connection; its [id] names it to the push screens. */
open class PushSubscription(override val id: String, val connection: Connection?) : ConnectionPushArgs

/** The subscriptions list shown by the alerts screens; changed under [mutex]. */
class SubscriptionRepository private constructor() {
    val mutex = Mutex()
    val subscriptions = ArrayList<PushSubscription>()

    companion object {
        private val instance = SubscriptionRepository()

        @JvmStatic
        fun instance(): SubscriptionRepository = instance
    }
}

/** Empties the subscriptions list. */
class ClearSubscriptionsAction(private val repository: SubscriptionRepository) : () -> Unit {
    override fun invoke() {
        repository.subscriptions.clear()
    }
}
