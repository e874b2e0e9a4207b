package app.talnolor

/** Shows the request's date and time and refreshes it when one is picked. */
class DateTimeController {
    class Options {
        var departure = true
            private set

        fun update(departure: Boolean) {
            this.departure = departure
        }
    }

    inner class PickCallback {
        val owner: DateTimeController get() = this@DateTimeController
    }

    val options = Options()
    var dateTime: DateTime? = null
        private set
    var listener: RefreshListener? = null
    var refreshCount = 0
        private set

    fun setDateTime(dateTime: DateTime?) {
        this.dateTime = dateTime
    }

    fun refresh() {
        refreshCount++
    }
}
