package de.talnolor.utils

import android.os.AsyncTask

/** Runs [task] in the background; an exception it throws goes to [onError] on the main thread. */
@Suppress("DEPRECATION")
fun <T> async(task: () -> T, onError: (Exception) -> Unit): AsyncTask<Unit, Unit, T> {
    val asyncTask = object : AsyncTask<Unit, Unit, T>() {
        private var error: Exception? = null

        override fun doInBackground(vararg params: Unit?): T? = try {
            task()
        } catch (e: Exception) {
            error = e
            null
        }

        override fun onPostExecute(result: T?) {
            error?.let(onError)
        }
    }
    asyncTask.execute()
    return asyncTask
}
