package unnamed

interface LifecycleListener {
    /** Runs once on the main thread when no bundle was handed on 15 s after the start. */
    fun onCountDownFinished()
}
