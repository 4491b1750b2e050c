package unnamed

import com.google.common.base.Optional
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.hikvision.hikconnect.sdk.exception.ExtraException
import com.hikvision.hikconnect.sdk.restful.exception.YSNetSDKException
import io.reactivex.Observable
import java.io.IOException
import java.net.URL
import java.net.URLEncoder

/**
 * Asks the cloud at ServerUrls.cloudUrl. Each answer is {"code", "desc", "result"}; code 0 is
 * success, any other code is thrown as YSNetSDKException with the result it carried. A request
 * that cannot reach the cloud throws ExtraException with code 0.
 */
object CloudClient {
    private val gson = Gson()

    private class Reply(val code: Int, val desc: String?, val result: JsonElement?)

    fun <T> call(path: String, type: Class<T>, vararg query: Pair<String, String?>): T? {
        val url = ServerUrls.cloudUrl + path + query.joinToString("&", "?") { (key, value) ->
            key + "=" + URLEncoder.encode(value ?: "", "UTF-8")
        }
        val reply = try {
            URL(url).openStream().reader().use { gson.fromJson(it, Reply::class.java) }
        } catch (e: IOException) {
            throw ExtraException(0, e.toString(), null)
        }
        val result = gson.fromJson(reply.result, type)
        if (reply.code != 0) throw YSNetSDKException(reply.code, reply.desc, result)
        return result
    }
}

/**
 * One cloud request, run when asked: remote() and get() on the calling thread, rxRemote() when
 * the Observable is subscribed.
 */
class CloudRequest<T>(private val request: () -> T?) {
    fun remote(): T? = request()

    fun get(): T? = request()

    fun rxRemote(): Observable<Optional<T>> = Observable.fromCallable { Optional.fromNullable(request()) }
}
