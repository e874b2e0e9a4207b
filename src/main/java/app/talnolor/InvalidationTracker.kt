package app.talnolor

import java.lang.ref.WeakReference
import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

/** Tells observers which of their tables changed (Room is not among the app's libraries). */
class InvalidationTracker {
    private val observers = CopyOnWriteArrayList<Observer>()

    /** Watches [tables]; told the changed ones of them. */
    abstract class Observer(@JvmField val tables: Array<String>) {
        abstract fun onInvalidated(tables: Set<String>)
    }

    /** Holds its observer weakly and leaves the tracker once that is gone. */
    inner class WeakObserver(delegate: Observer) : Observer(delegate.tables) {
        private val delegateRef = WeakReference(delegate)

        override fun onInvalidated(tables: Set<String>) {
            val delegate = delegateRef.get()
            if (delegate == null) observers.remove(this) else delegate.onInvalidated(tables)
        }
    }

    fun addObserver(observer: Observer) {
        observers.add(observer)
    }

    /** Reports a change of [tables]; table names match regardless of case. */
    fun notifyObserversByTableNames(vararg tables: String) {
        for (observer in observers) {
            val changed = observer.tables.filter { t -> tables.any { it.equals(t, ignoreCase = true) } }
            if (changed.isNotEmpty()) observer.onInvalidated(changed.toSet())
        }
    }
}

/** A database's executors and its [InvalidationTracker]. */
class Database(
    @JvmField val queryExecutor: Executor,
    @JvmField val transactionExecutor: Executor,
) {
    @JvmField
    val invalidationTracker = InvalidationTracker()
}

/** Keeps the active [ComputableLiveData] of a database reachable while they are observed. */
class ObserverRegistry {
    @JvmField
    val liveDataSet: MutableSet<ComputableLiveData<*>> = Collections.newSetFromMap(IdentityHashMap())
}
