/*
 * Wraps a Kotlin lambda so it can be passed where a Runnable is expected.
 */
package app.task

class InvokeRunnable(@JvmField val function: () -> Unit) : Runnable {
    override fun run() {
        function()
    }
}
