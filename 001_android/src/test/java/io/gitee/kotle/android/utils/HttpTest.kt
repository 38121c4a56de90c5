package io.gitee.kotle.android.utils

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.File
import java.lang.reflect.Type
import java.net.InetAddress
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HttpTest {
    /**
     * A data class, so assertions compare the parsed fields.
     */
    data class User(val name: String, val age: Int)

    private val server = MockWebServer()
    private val client = OkHttpClient()

    /**
     * The server's port is known only after `start`, so every URL is built per request.
     */
    private fun request(path: String = "/") = Request.Builder().url("http://127.0.0.1:${server.port}$path").build()

    private fun reply(body: String, code: Int = 200) = server.enqueue(MockResponse().setResponseCode(code).setBody(body))

    /**
     * Port 0 lets the system choose a free port.
     */
    @Before
    fun start() = server.start(InetAddress.getByName("127.0.0.1"), 0)

    @After
    fun stop() = server.shutdown()

    @Test
    fun awaitedRequestsGiveTheBodyAsTheAskedType() = runBlocking {
        reply("""{"name":"a","age":3}""")
        /**
         * The second argument receives the `Call` before it runs, as the cancellation test uses
         * it.
         */
        assertEquals(User("a", 3), request().awaitHttpResult<User>(client, {}))
        reply("""[{"name":"b","age":4}]""")
        /**
         * Gives Gson the full `List<User>` type explicitly, since the element type is not kept at
         * runtime.
         */
        val listType = object : GsonParameterizedType<List<User>>() {
            override fun getRawType(): Type = List::class.java
            override fun getActualTypeArguments(): Array<Type> = arrayOf(User::class.java)
            override fun getOwnerType(): Type? = null
        }
        assertEquals(listOf(User("b", 4)), awaitHttpInlined<List<User>>(request(), client, customType = listType))
        reply("text")
        /**
         * A `String` target returns the body text without parsing it.
         */
        assertEquals("text", awaitHttpInlined<String>(request(), client))
        reply("raw")
        /**
         * `awaitHttpResponse` returns the raw `Response`; the body is read here, not by the
         * helper.
         */
        assertEquals("raw", request().awaitHttpResponse(client).body!!.string())
        reply("plain")
        assertEquals("plain", awaitHttp(client, request()) {}.body!!.string())
    }

    @Test
    fun errorCodesAndEmptyBodiesRaiseUnlessTheTransformerAnswers() {
        // A 404, a 500 and a 200 whose body is only a space each raise an error carrying that
        // status code.
        for ((code, body) in listOf(404 to "x", 500 to "x", 200 to " ")) {
            reply(body, code)
            val e = assertThrows(OKHttpResponseException::class.java) {
                runBlocking { request().awaitHttpResult<User>(client, {}) }
            }
            assertEquals(code, e.errorCode)
        }
        // error responses are closed, so one pooled connection serves every request
        assertEquals(1, client.connectionPool.connectionCount())
        reply("x", 500)
        val e = assertThrows(OKHttpResponseException::class.java) {
            runBlocking { awaitHttpInlined<String>(request(), client) }
        }
        // The message is built from the status code.
        assertEquals("请求失败(500)", e.message)
        reply("x", 503)
        // When a transformer is given, its value is returned instead of raising for the 503.
        assertEquals("503", runBlocking {
            request().awaitHttpResult<String>(client, {}, transformer = { it.code.toString() })
        })
    }

    @Test
    fun cancellingTheCoroutineCancelsTheCall() = runBlocking {
        val calls = mutableListOf<Call>()
        // `NO_RESPONSE` leaves each request hanging, so only cancellation can end it; one response
        // is queued per launch.
        repeat(2) { server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE)) }
        // from a worker thread
        val worker = launch(Dispatchers.IO) { request().awaitHttpResult<String>(client, { calls += it }) }
        // Waits until the request reaches the server, so the cancel lands while the call is in
        // flight.
        server.takeRequest(5, TimeUnit.SECONDS)
        worker.cancelAndJoin()
        // from the main thread, which hands the call to Dispatchers.IO
        val main = launch(start = CoroutineStart.UNDISPATCHED) { awaitHttpInlined<String>(request(), client, { calls += this }) }
        server.takeRequest(5, TimeUnit.SECONDS)
        main.cancelAndJoin()
        assertEquals(2, calls.size)
        // Both calls were cancelled.
        assertTrue(calls.all { it.isCanceled() })
    }

    @Test
    fun downloadsLandWholeAndReachFullProgress() {
        // 10,000 bytes whose values repeat their index modulo 256.
        val bytes = ByteArray(10_000) { it.toByte() }
        val file = File.createTempFile("utils", ".bin").apply { deleteOnExit() }
        val percents = mutableListOf<Float>()
        server.enqueue(MockResponse().setBody(Buffer().write(bytes)))
        runBlocking {
            // Copies in 1024-byte chunks; the progress callback's third value is a percent.
            file.outputStream().use { downloadFileRequest(client, request(), 1024, { _, _, p -> percents += p }, it) }
        }
        assertArrayEquals(bytes, file.readBytes())
        // Progress ends at exactly 100 and never goes down.
        assertEquals(100f, percents.last())
        assertEquals(percents.sorted(), percents)

        val out = ByteArrayOutputStream()
        server.enqueue(MockResponse().setBody(Buffer().write(bytes)))
        // This variant hands each chunk to `out::write` instead of writing to a stream.
        runBlocking { downloadRequestBlock(client, request(), 4096, out::write, EmptyProgressListener) }
        assertArrayEquals(bytes, out.toByteArray())

        reply("gone", 404)
        // A 404 makes both download variants throw.
        assertThrows(Throwable::class.java) {
            runBlocking { downloadRequestBlock(client, request(), 4096, out::write, EmptyProgressListener) }
        }
        reply("gone", 404)
        assertThrows(Throwable::class.java) {
            runBlocking { file.outputStream().use { downloadFileRequest(client, request(), 1024, EmptyProgressListener, it) } }
        }
        // Failed downloads release their connection too, so the pool still holds one.
        assertEquals(1, client.connectionPool.connectionCount())
    }

    @Test
    fun cookiesGoBackToTheirHostAndOutliveTheJar() {
        val cookieClient = OkHttpClient.Builder().cookieJar(SimpleCookieJar()).build()
        server.enqueue(MockResponse().addHeader("Set-Cookie", "sid=abc; Path=/"))
        server.enqueue(MockResponse())
        cookieClient.newCall(request("/login")).execute().close()
        cookieClient.newCall(request("/me")).execute().close()
        // The login request carried no cookie; the next request sends back the cookie it set.
        assertNull(server.takeRequest().getHeader("Cookie"))
        assertEquals("sid=abc", server.takeRequest().getHeader("Cookie"))

        // A new jar instance already sees the cookie, so the stored cookies outlive the jar that
        // received them.
        val newJar = SimpleCookieJar()
        assertEquals(listOf("sid=abc"), newJar.loadForRequest(request().url).map { "${it.name}=${it.value}" })
        // Cookies are kept per host: "localhost" does not match 127.0.0.1.
        assertTrue(newJar.loadForRequest(request().url.newBuilder().host("localhost").build()).isEmpty())

        // a later cookie from the same host joins the earlier ones
        server.enqueue(MockResponse().addHeader("Set-Cookie", "track=1"))
        server.enqueue(MockResponse())
        cookieClient.newCall(request("/track")).execute().close()
        cookieClient.newCall(request("/me")).execute().close()
        // Skips the /track request, which still carries only the first cookie.
        server.takeRequest()
        assertEquals("sid=abc; track=1", server.takeRequest().getHeader("Cookie"))
        // Yet another fresh jar holds both cookies.
        assertEquals(listOf("sid", "track"), SimpleCookieJar().loadForRequest(request().url).map { it.name })
    }
}
