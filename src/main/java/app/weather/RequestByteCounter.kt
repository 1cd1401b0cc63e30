/*
 * Counts bytes written through the OutputStream methods and discards the data itself. Bytes are
 * credited to the GraphRequest most recently set as current. A RequestProgress is created lazily
 * per request and kept in progressMap, so switching back to an earlier request continues its
 * tally. batchByteCount sums the bytes across all requests.
 */
package app.weather

import android.os.Handler
import com.facebook.GraphRequest
import java.io.OutputStream
import java.util.HashMap

internal class RequestByteCounter(private val handler: Handler?) :
        OutputStream(), RequestProgressListener {
    private var currentRequest: GraphRequest? = null
    private var currentProgress: RequestProgress? = null
    private var batchByteCount = 0
    private val progressMap = HashMap<GraphRequest,RequestProgress>()
    override fun setCurrentRequest(request: GraphRequest?) {
        currentRequest = request
        currentProgress = if (request != null) progressMap[request] else null
    }

    fun addBytes(bytes: Long) {
        // Bytes written while no request is current are left out of both the per-request and batch
        // totals.
        val request = currentRequest ?: return
        if (currentProgress == null) {
            val progress = RequestProgress(handler, request)
            currentProgress = progress
            progressMap[request] = progress
        }
        currentProgress?.addProgress(bytes)
        batchByteCount += bytes.toInt()
    }

    fun getBatchByteCount(): Int = batchByteCount

    fun getProgressMap(): HashMap<GraphRequest, RequestProgress> = progressMap

    override fun write(oneByte: Int) {
        addBytes(1)
    }

    override fun write(buffer: ByteArray) {
        addBytes(buffer.size.toLong())
    }

    override fun write(buffer: ByteArray, offset: Int, length: Int) {
        addBytes(length.toLong())
    }
}
