/*
 * The activity watches the request logger's opened entry for as long as it lives, passing each
 * change to an ObserverDispatcher. Its view model keeps one LiveData for each part of an entry
 * that is shown. The two load methods post their values, so they can run off the main thread.
 */
package de.talnolor.app.debug

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.talnolor.ObserverDispatcher
import de.talnolor.utils.logger.RequestLogger
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import de.talnolor.utils.logger.RequestLogEntry

/** The details of one logged request: its time, method, address, headers and contents. */
class LogDetailsActivity : AppCompatActivity() {
    /**
     * Only currentEntry is a plain field that nothing observes; the LiveData fields have no value
     * until something sets or posts one.
     */
    class LogDetailsViewModel : ViewModel() {
        var currentEntry: RequestLogEntry? = null
        val time = MutableLiveData<Long>()
        val httpMethod = MutableLiveData<String?>()
        val url = MutableLiveData<String?>()
        val requestHeaders = MutableLiveData<String>()
        val responseHeaders = MutableLiveData<String>()
        val requestContent = MutableLiveData<String?>()
        val responseContent = MutableLiveData<String?>()

        /**
         * postValue sends the value to observers later on the main thread, and when several posts
         * arrive before delivery, only the last one reaches them.
         */
        fun loadRequestContent(entry: RequestLogEntry) = requestContent.postValue(entry.body)

        /**
         * The bytes are always decoded as UTF-8, and malformed sequences become replacement
         * characters instead of raising an exception.
         */
        fun loadResponseContent(entry: RequestLogEntry, response: ByteArray) = responseContent.postValue(String(response, Charsets.UTF_8))

        /** One "name: value" line per header value. */
        fun formatHeaders(headers: Map<String?, List<String>>): String =
            headers.flatMap { (name, values) -> values.map { if (name == null) it else "$name: $it" } }.joinToString("\n")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The observation is tied to this activity's lifecycle, so updates arrive only while it is
        // started and the observer is removed on destroy.
        RequestLogger.getInstance().openedEntry.observe(this, ObserverDispatcher(this, 1))
    }

    /**
     * Because the view model is scoped to this activity, recreating the activity returns the same
     * instance.
     */
    fun obtainViewModel(): LogDetailsViewModel = ViewModelProvider(this)[LogDetailsViewModel::class.java]
}
