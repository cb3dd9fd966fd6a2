package unnamed

interface LifecycleListener {
    fun onCountDownFinished()
}
