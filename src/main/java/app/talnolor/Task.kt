package app.talnolor

/** A unit of work that the app runs; [run] does it. */
abstract class Task {
    abstract fun run()
}

/** Work that is not a [Task] itself; [adapt] makes one of it. */
fun interface TaskSource {
    fun run()
}

/** A [Task] that runs its [source]. */
class TaskAdapter(private val source: TaskSource) : Task() {
    override fun run() = source.run()
}
