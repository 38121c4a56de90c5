/*
 * Stand-in for ExoPlayer's OkHttp extension (com.google.android.exoplayer:extension-okhttp), which is
 * not served by the package registry. Only the Factory(Call.Factory) the player uses and the
 * HttpDataSource it makes: the media is read over the given OkHttp client, a DataSpec's position and
 * length are asked for with a Range header.
 */
package com.google.android.exoplayer2.ext.okhttp

import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.upstream.BaseDataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource.HttpDataSourceException
import com.google.android.exoplayer2.upstream.HttpUtil
import okhttp3.Call
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import java.io.InputStream

class OkHttpDataSource private constructor(
    private val callFactory: Call.Factory,
    private val defaultRequestProperties: HttpDataSource.RequestProperties
) : BaseDataSource(true), HttpDataSource {

    /**
     * This stub Factory has no setters for user agent, cache control, content-type predicate or
     * transfer listener, which ExoPlayer's OkHttpDataSource.Factory offers.
     */
    class Factory(private val callFactory: Call.Factory) : HttpDataSource.Factory {
        private val defaultRequestProperties = HttpDataSource.RequestProperties()

        override fun setDefaultRequestProperties(defaultRequestProperties: Map<String, String>): Factory {
            this.defaultRequestProperties.clearAndSet(defaultRequestProperties)
            return this
        }

        override fun createDataSource(): OkHttpDataSource =
            OkHttpDataSource(callFactory, defaultRequestProperties)
    }

    private val requestProperties = HttpDataSource.RequestProperties()
    private var dataSpec: DataSpec? = null
    private var response: Response? = null
    private var stream: InputStream? = null
    private var bytesToRead = 0L
    private var bytesRead = 0L

    override fun open(dataSpec: DataSpec): Long {
        this.dataSpec = dataSpec
        bytesRead = 0
        bytesToRead = 0
        transferInitializing(dataSpec)
        val headers = defaultRequestProperties.snapshot + requestProperties.snapshot + dataSpec.httpRequestHeaders
        val request = Request.Builder().url(dataSpec.uri.toString()).apply {
            headers.forEach { (name, value) -> header(name, value) }
            HttpUtil.buildRangeRequestHeader(dataSpec.position, dataSpec.length)?.let { header("Range", it) }
            if (!dataSpec.isFlagSet(DataSpec.FLAG_ALLOW_GZIP)) header("Accept-Encoding", "identity")
            method(dataSpec.httpMethodString, dataSpec.httpBody?.toRequestBody())
        }.build()
        val response = try {
            callFactory.newCall(request).execute()
        } catch (e: IOException) {
            throw HttpDataSourceException.createForIOException(e, dataSpec, HttpDataSourceException.TYPE_OPEN)
        }
        this.response = response
        val body = response.body!!
        // This stub throws every unsuccessful code, including 416. ExoPlayer's OkHttpDataSource
        // instead opens an empty source when a 416 reply's Content-Range document size equals the
        // requested position.
        if (!response.isSuccessful) {
            val errorBody = try { body.bytes() } catch (e: IOException) { ByteArray(0) }
            closeConnection()
            throw HttpDataSource.InvalidResponseCodeException(
                response.code, response.message, null, response.headers.toMultimap(), dataSpec, errorBody
            )
        }
        stream = body.byteStream()
        // A server that ignores the Range header sends the whole resource: skip to the position.
        val bytesToSkip = if (response.code == 200 && dataSpec.position != 0L) dataSpec.position else 0L
        bytesToRead = if (dataSpec.length != C.LENGTH_UNSET.toLong()) {
            dataSpec.length
        } else {
            body.contentLength().let { if (it != -1L) it - bytesToSkip else C.LENGTH_UNSET.toLong() }
        }
        transferStarted(dataSpec)
        try {
            var skipped = 0L
            while (skipped < bytesToSkip) {
                val n = stream!!.skip(bytesToSkip - skipped)
                if (n <= 0) throw IOException("Could not skip to position ${dataSpec.position}")
                skipped += n
            }
        } catch (e: IOException) {
            closeConnection()
            throw HttpDataSourceException.createForIOException(e, dataSpec, HttpDataSourceException.TYPE_OPEN)
        }
        return bytesToRead
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        if (length == 0) return 0
        var readLength = length
        if (bytesToRead != C.LENGTH_UNSET.toLong()) {
            val remaining = bytesToRead - bytesRead
            if (remaining == 0L) return C.RESULT_END_OF_INPUT
            readLength = minOf(readLength.toLong(), remaining).toInt()
        }
        val read = try {
            stream!!.read(buffer, offset, readLength)
        } catch (e: IOException) {
            throw HttpDataSourceException.createForIOException(e, dataSpec!!, HttpDataSourceException.TYPE_READ)
        }
        if (read == -1) return C.RESULT_END_OF_INPUT
        bytesRead += read
        bytesTransferred(read)
        return read
    }

    override fun close() {
        if (stream != null) {
            transferEnded()
        }
        closeConnection()
    }

    private fun closeConnection() {
        response?.close()
        response = null
        stream = null
    }

    override fun getUri(): Uri? = response?.request?.url?.toString()?.let(Uri::parse)

    override fun getResponseCode(): Int = response?.code ?: -1

    override fun getResponseHeaders(): Map<String, List<String>> = response?.headers?.toMultimap() ?: emptyMap()

    override fun setRequestProperty(name: String, value: String) = requestProperties.set(name, value)

    override fun clearRequestProperty(name: String) = requestProperties.remove(name)

    override fun clearAllRequestProperties() = requestProperties.clear()
}
