// Stand-in for Anko's doAsync under its obfuscated name org.a.a.a: runs the task on a background thread.
package org.a.a

fun <T> T.a(task: () -> Unit) {
    Thread {
        try {
            task()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }.start()
}
