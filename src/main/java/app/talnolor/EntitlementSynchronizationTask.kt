package app.talnolor

class EntitlementSynchronizationTask : Task(TaskPriority.NORMAL) {

    override suspend fun run(activity: BaseActivity) {
        // run returns without waiting. Synchronization runs in a coroutine tied to the activity's
        // lifecycle scope.
        CoroutineBuilders.launch(LifecycleScopes.of(activity), null, 0, {
            val synchronizer = EntitlementSynchronizer(activity.applicationContext)
            synchronizer.synchronize()
        }, 3, null)
    }
}
