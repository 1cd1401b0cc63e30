/*
 * Adjusts requests and responses for OkHttp's cache: a HashMap request tag can add one custom
 * header and set the cache lifetime, and offline requests only accept cached copies.
 */
package app.weather

import android.content.Context
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.util.HashMap

class CacheInterceptor(private val context: Context) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        var request = chain.request()
        val tags: HashMap<*, *>? = request.tag(HashMap::class.java)
        // The header is added only when the tag holds a non-empty "headerName"; the rebuilt
        // request keeps its method and body.
        val hasCustomHeader = tags?.get("headerName")?.toString()?.isNotEmpty() == true
        if (hasCustomHeader) {
            val headerName = tags?.get("headerName")?.toString() ?: ""
            val headerData = tags?.get("headerData").toString()
            request = request.newBuilder()
                .header(headerName, headerData)
                .method(request.method, request.body)
                .build()
        }

        // Lifetime is in minutes and defaults to 180, so maxAge is 10800 seconds; a tag value that
        // is not a Long makes this cast throw.
        val cacheAge = tags?.get("cacheFileAgeInMinutes") as Long? ?: 180L
        val maxAge: Long = cacheAge.times(60)
        if (!ConnectivityUtils.isOnline(context)) {
            request = request.newBuilder()
                .header("Cache-Control", "public, only-if-cached, max-stale=$maxAge")
                .build()
        }
        val response: Response = chain.proceed(request)
        val cacheControl = response.newBuilder()
            .removeHeader("Pragma")
            .removeHeader("Cache-Control")
        if (ConnectivityUtils.isOnline(context)) {
            cacheControl.header("Cache-Control", "public, max-age=$maxAge")
        } else {
            cacheControl.header("Cache-Control", "public, only-if-cached, max-stale=$maxAge")
        }
        return cacheControl.build()
    }
}
