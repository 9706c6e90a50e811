/*
 * Runs NetManager under Robolectric against a MockWebServer on the loopback address. The tests
 * cover blocking and callback requests with cancellation, the lazy rxRequest, the OAuth, agent,
 * language and cookie headers, the per-tier clients, request logging with the failure report, and
 * the exception defaults. JsonRequest and CleanRequest are the two request kinds, and Recorder
 * captures what a listener receives. The server answers and records in queue order, so each test
 * enqueues responses in the order it sends.
 */
package com.galvonex.networksdk.network

import android.os.Looper
import com.galvonex.networksdk.NetworkConfig
import com.galvonex.networksdk.exception.FileNotFoundException
import com.galvonex.networksdk.exception.NetworkException
import com.galvonex.networksdk.exception.ParseException
import com.galvonex.networksdk.exception.ServerException
import com.galvonex.networksdk.request.AbstractCleanRequest
import com.galvonex.networksdk.request.PureJSONRequest
import com.galvonex.networksdk.request.Request
import com.galvonex.testing.awaitMain
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
class NetManagerTest {

    private val server = MockWebServer()
    private val net get() = NetManager.getInstance()

    /**
     * Its body is always {"q":1}, which the log lines later show as the request args; the timeout
     * tier defaults to SHORT.
     */
    class JsonRequest(url: String, listener: Response.ResponseListener<String>? = null,
                      private val tier: Request.TimeMaster = Request.TimeMaster.SHORT) : PureJSONRequest<String>(url, listener) {
        override fun getPureJSON() = """{"q":1}"""
        override fun parseData(data: Any?) = data.toString()
        override fun getTimeMaster() = tier
    }

    class CleanRequest(url: String) : AbstractCleanRequest<String>(url, null) {
        override fun parse(body: String) = body
    }

    /**
     * Only the last callback is kept; onMain records whether that callback ran on the main looper.
     */
    class Recorder : Response.ResponseListener<String>() {
        var result: String? = null
        var error: NetworkException? = null
        var onMain = false
        override fun onSuccess(response: String) { result = response; onMain = Looper.myLooper() == Looper.getMainLooper() }
        override fun onError(error: NetworkException) { this.error = error; onMain = Looper.myLooper() == Looper.getMainLooper() }
    }

    @Before
    fun setUp() = server.start(InetAddress.getByName("127.0.0.1"), 0)

    @After
    fun tearDown() = server.shutdown()

    /**
     * data is raw JSON text, so ok("\"hello\"") carries the string hello.
     */
    private fun ok(data: String) = MockResponse().setBody("""{"success":true,"data":$data}""")
    private fun url(path: String) = server.url(path).toString()

    /**
     * A server is started only to obtain a free port and is shut down at once, so the returned URL
     * points at a closed port and connecting fails.
     */
    private fun unreachableUrl(): String {
        val dead = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }
        return dead.url("/gone").toString().also { dead.shutdown() }
    }

    @Test
    fun performRequestParsesResultsAndErrors() {
        server.enqueue(ok("\"hello\""))
        server.enqueue(MockResponse().setBody("""{"success":false,"errorCode":6000003,"error":"busy","data":{"a":1}}"""))
        server.enqueue(MockResponse().setBody("not json"))
        server.enqueue(MockResponse().setResponseCode(500).setBody("oops"))

        // The four calls consume the four queued responses in order: success envelope, error
        // envelope, non-JSON body, HTTP 500.
        assertEquals("hello", net.performRequest(JsonRequest(url("/a"))).result)
        // A success false envelope becomes a ServerException carrying errorCode, with error as its
        // message and data as raw JSON text.
        val server1 = net.performRequest(JsonRequest(url("/a"))).error as ServerException
        assertEquals(6000003, server1.errorCode)
        assertEquals("busy", server1.errorMessage)
        assertEquals("""{"a":1}""", server1.dataJson)
        val parse = net.performRequest(JsonRequest(url("/a"))).error
        assertTrue(parse is ParseException)
        assertEquals(1003, parse.errorCode)
        // For an HTTP error status, the error code is the status itself.
        assertEquals(500, net.performRequest(JsonRequest(url("/a"))).error.errorCode)

        val down = net.performRequest(JsonRequest(unreachableUrl())).error
        // An exact class check: a connection failure must yield the base NetworkException, not a
        // subclass.
        assertEquals(NetworkException::class.java, down.javaClass)
        assertEquals("Network error, please try again later (1000)", down.errorMessage)
    }

    @Test
    fun sendRequestDeliversOnMainAndCancels() {
        server.enqueue(ok("\"hi\""))
        val okListener = Recorder()
        val request = JsonRequest(url("/a"), okListener)
        // sendRequest returns at once with the request's own id, and the result arrives later on
        // the listener.
        assertEquals(request.requestId(), net.sendRequest(request))
        awaitMain { okListener.result != null }
        assertEquals("hi", okListener.result)
        assertTrue(okListener.onMain)

        server.enqueue(MockResponse().setBody("""{"success":false,"errorCode":7,"error":"no"}"""))
        val errListener = Recorder()
        net.sendRequest(JsonRequest(url("/a"), errListener))
        awaitMain { errListener.error != null }
        assertEquals(7, errListener.error!!.errorCode)
        assertTrue(errListener.onMain)

        // NO_RESPONSE keeps the connection open without answering, so the request hangs until it
        // is cancelled or times out.
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE))
        val hanging = Recorder()
        val id = net.sendRequest(JsonRequest(url("/slow"), hanging))
        // takeRequest blocks until the server has the request, so the cancels below happen while
        // it is in flight.
        server.takeRequest()
        // An empty id and an unknown id must not cancel it: after waiting 300 ms and idling the
        // main looper, no error has arrived.
        net.cancelRequest("")
        net.cancelRequest("-1")
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(hanging.error)
        val start = System.currentTimeMillis()
        net.cancelRequest(id)
        awaitMain { hanging.error != null }
        // The cancelled request must fail sooner than the SHORT tier's timeout; value is in
        // seconds, hence the factor 1000 to compare against milliseconds.
        assertTrue(System.currentTimeMillis() - start < Request.TimeMaster.SHORT.value * 1000)
    }

    @Test
    fun rxRequestSendsOnSubscribeOnThePool() {
        server.enqueue(ok("\"rx\""))
        val observable = net.rxRequest(JsonRequest(url("/rx")))
        Thread.sleep(200)
        assertEquals(0, server.requestCount)
        var thread = ""
        // test().await() subscribes and blocks until completion; doOnNext notes the thread that
        // emitted the value.
        observable.doOnNext { thread = Thread.currentThread().name }.test().await()
            .assertValue { it.result == "rx" }.assertComplete()
        assertTrue(thread, thread.startsWith("NetManager-RxSchedule-pool-"))
    }

    @Test
    fun oauthSignsBusinessRequestsOnly() {
        net.setTokenWithSecret("token-1", "secret-1")
        server.enqueue(ok("1"))
        server.enqueue(MockResponse().setBody("plain"))
        net.performRequest(JsonRequest(url("/biz")))
        assertEquals("plain", net.performRequest(CleanRequest(url("/clean"))).result)

        val auth = server.takeRequest().getHeader("Authorization")
        assertTrue(auth, auth.startsWith("OAuth "))
        // The consumer key comes from NetworkConfig, and the token is the one set above.
        assertTrue(auth, auth.contains("oauth_consumer_key=\"${NetworkConfig.getInstance().consumerKey()}\""))
        assertTrue(auth, auth.contains("oauth_token=\"token-1\""))
        // The clean request carries no Authorization header even with a token set.
        assertNull(server.takeRequest().getHeader("Authorization"))
    }

    @Test
    fun userAgentAndLanguageHeaders() {
        repeat(3) { server.enqueue(ok("1")) }
        net.performRequest(JsonRequest(url("/h")))
        var recorded = server.takeRequest()
        assertTrue(recorded.getHeader("User-Agent"), recorded.getHeader("User-Agent").startsWith("NetworkSDK (Android "))
        assertNull(recorded.getHeader("Accept-Language"))

        net.resetUserAgent("agent/2")
        net.setAcceptLanguageBean("fr-FR")
        net.performRequest(JsonRequest(url("/h")))
        recorded = server.takeRequest()
        assertEquals("agent/2", recorded.getHeader("User-Agent"))
        assertEquals("fr-FR", recorded.getHeader("Accept-Language"))
    }

    @Test
    fun cleanRequestsKeepCookiesBusinessOnesDoNot() {
        server.enqueue(MockResponse().setBody("a").addHeader("Set-Cookie", "sid=abc; Path=/"))
        server.enqueue(MockResponse().setBody("b"))
        server.enqueue(ok("1"))
        net.performRequest(CleanRequest(url("/login")))
        net.performRequest(CleanRequest(url("/next")))
        net.performRequest(JsonRequest(url("/biz")))

        // The first clean request sends no cookie, the next clean one sends the cookie it
        // received, and the business request sends none, though it goes to the same host.
        assertNull(server.takeRequest().getHeader("Cookie"))
        assertEquals("sid=abc", server.takeRequest().getHeader("Cookie"))
        assertNull(server.takeRequest().getHeader("Cookie"))
    }

    @Test
    fun eachTimeoutTierUsesItsOwnClient() {
        assertTrue(Request.TimeMaster.SHORT.value < Request.TimeMaster.MEDIUM.value)
        assertTrue(Request.TimeMaster.MEDIUM.value < Request.TimeMaster.LONG.value)
        // Each tier sends to a path named after it and must log that path with its read timeout in
        // milliseconds, which is its value times 1000.
        for (tier in Request.TimeMaster.values()) {
            server.enqueue(ok("1"))
            net.performRequest(JsonRequest(url("/" + tier.name), tier = tier))
            assertTrue(tier.name, ShadowLog.getLogsForTag("LoggingInterceptor").any {
                it.msg.contains("/${tier.name} (read timeout ${tier.value * 1000} ms)")
            })
        }
    }

    @Test
    fun requestLogsAndFailureReport() {
        server.enqueue(ok("\"r\""))
        val listener = Recorder()
        val request = JsonRequest(url("/log"), listener)
        // The log lines checked below follow from these two sends and the two direct
        // logRequestToXlogFile calls.
        net.sendRequest(true, request)
        awaitMain { listener.result != null }
        NetManager.logRequestToXlogFile(request, Response.success("r"), true)
        NetManager.logRequestToXlogFile(request, null)

        val failing = Recorder()
        val deadUrl = unreachableUrl()
        val failed = JsonRequest(deadUrl, failing)
        net.sendRequest(true, failed)
        awaitMain { failing.error != null }

        val lines = ShadowLog.getLogsForTag("yzj-im").map { it.msg }
        assertEquals(listOf(
            "HttpRequest success, request url = ${url("/log")}, request args = {\"q\":1}",
            "HttpRequest success, request url = ${url("/log")}, request args = {\"q\":1}, response = r"),
            lines.take(2))
        // Exactly three lines: two success lines for /log, the second with the response, then one
        // failure line for the dead URL.
        assertEquals(3, lines.size)
        assertTrue(lines[2], lines[2].startsWith("HttpRequest fail, request url = $deadUrl, request args = {\"q\":1}, errorcode = 1000, errorMessage = Network error, please try again later (1000), exception string = "))

        val reports = ShadowLog.getLogsForTag("Report")
        // Only the failed request produces a report, which gives its url, request id, code and the
        // class and method names.
        assertEquals(1, reports.size)
        assertTrue(reports[0].msg, reports[0].msg.startsWith("RequestLog{type=7, url=$deadUrl, requestId=${failed.requestId()}, code=1000, className=OkHttpNetwork, method=sendRequest,"))
    }

    @Test
    fun exceptionCodesAndMessages() {
        // This local shadows the MockWebServer field; the two-argument form gives an empty
        // dataJson.
        val server = ServerException(6000003, "m")
        assertEquals(6000003, server.errorCode)
        assertEquals("m", server.errorMessage)
        assertEquals("", server.dataJson)
        // With a null message, the default server text is used and dataJson stays null.
        val bare = ServerException(5, null, null)
        assertEquals("Server error, please try again later", bare.errorMessage)
        assertNull(bare.dataJson)
        assertEquals("File not found (1000)", FileNotFoundException().errorMessage)
        val parse = ParseException(RuntimeException())
        assertEquals(1003, parse.errorCode)
        assertEquals("Failed to parse data", parse.errorMessage)
        assertEquals("Network error, please try again later (1000)", NetworkException().errorMessage)
        assertNull(NetworkException().dataJson)
    }
}
