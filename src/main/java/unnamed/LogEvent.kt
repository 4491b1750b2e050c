package unnamed

/**
 * An analytics event: what happened (code) to which cloud operation (saasId).
 */
data class LogEvent(val code: Int, val saasId: String)
