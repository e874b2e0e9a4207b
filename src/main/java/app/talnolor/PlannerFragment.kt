package app.talnolor

/** The planner with its tabs. */
class PlannerFragment : BaseScreenFragment() {
    /** The selected tab. */
    class TabController {
        var selected = 0
            private set

        fun select(index: Int) {
            selected = index
        }
    }

    val tabController = TabController()
}
