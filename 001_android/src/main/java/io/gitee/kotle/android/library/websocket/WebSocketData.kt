/*
 * Factory that builds the OkHttp-backed implementation from the given client and exposes it only
 * as IWebSocket.
 */
package io.gitee.kotle.android.library.websocket

import io.gitee.kotle.android.library.websocket.impl.okhttp.OkHttpWebSocketImpl
import okhttp3.OkHttpClient

fun createWebSocket(okHttpClient: OkHttpClient): IWebSocket = OkHttpWebSocketImpl(okHttpClient)
