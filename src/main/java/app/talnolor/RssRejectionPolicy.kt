/*
 * Rejection handler that drops any task the executor refuses and does nothing else.
 */
package app.talnolor

import java.util.concurrent.ThreadPoolExecutor

class RssRejectionPolicy : ThreadPoolExecutor.DiscardPolicy() {
    override fun rejectedExecution(runnable: Runnable, executor: ThreadPoolExecutor) {
    }
}
