package com.galvonex.testing

import android.os.Looper
import com.galvonex.networksdk.NetworkConfig
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.time.Duration

/**
 * Starts the server on 127.0.0.1 and makes it the program's server (NetworkConfig's base URL).
 */
fun MockWebServer.startAsProgramServer() {
    start(InetAddress.getByName("127.0.0.1"), 0)
    val config = NetworkConfig.getInstance()
    config.init(config.consumerKey(), config.consumerSecret(), url("/").toString(), false)
}

/**
 * Runs the main looper, a frame's time at a time, until done or ten seconds have passed.
 */
fun awaitMain(what: String = "condition", done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        Thread.sleep(5)
    }
    assertTrue("timed out waiting for $what", done())
}
