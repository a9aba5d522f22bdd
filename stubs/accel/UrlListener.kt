// Stand-in for the network acceleration service's callback interface (the service can't be had).
package accel

/** Results of an [AccelSession]: the accelerated URL, an error, or cancellation. Called once per session. */
interface UrlListener {
    fun onUrl(url: String)
    fun onError(errInfo: String)
    fun onCancel()
}
