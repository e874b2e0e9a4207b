package app.talnolor

import androidx.activity.ComponentActivity

/** A unit of work that the app runs for its activity; [run] does it, [type] says which work it is. */
abstract class Task(val type: TaskType? = null) {
    abstract suspend fun run(host: ComponentActivity)
}

/** The kinds of [Task]. */
enum class TaskType { RSS_SYNC }

/** Work that is not a [Task] itself; [adapt] makes one of it. */
fun interface TaskSource {
    fun run()
}

/** A [Task] that runs its [source]. */
class TaskAdapter(private val source: TaskSource) : Task() {
    override suspend fun run(host: ComponentActivity) = source.run()
}
