package io.gitee.kotle.android.utils

import java.io.FileOutputStream
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * 下载文件请求
 *
 * Each chunk [downloadRequestBlock] reads is written to [stream].
 */

suspend fun downloadFileRequest(
    client: OkHttpClient, request: Request, byteArraySize: Int, progressListener: ((downloadSize: Long, totalSize: Long, percent: Float) -> Unit), stream: FileOutputStream
) = downloadRequestBlock(client, request, byteArraySize, stream::write, progressListener)
