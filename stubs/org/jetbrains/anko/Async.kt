// Stand-in for Anko's doAsync (not served): runs the task on a background thread.
package org.jetbrains.anko

fun <T> T.doAsync(task: () -> Unit) {
    // A new thread per call, where Anko uses a shared executor.
    Thread {
        try {
            task()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }.start()
}
