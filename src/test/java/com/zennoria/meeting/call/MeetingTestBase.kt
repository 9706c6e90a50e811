/*
 * Base class for the meeting tests. A MockWebServer on the loopback address becomes the program's
 * server; it answers by path through a dispatcher and records each request body as JSON. Tests set
 * replies with reply or fail, then take recorded requests with request, which waits on the main
 * looper. Helpers build meeting models and user JSON, launch and join the meeting screen, and find
 * and press dialogs by fragment tag. Before each test the shared meeting helper is destroyed so
 * that no meeting carries over from an earlier test.
 */
package com.zennoria.meeting.call

import android.Manifest
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.dornemex.eas.eclite.model.Me
import com.zennoria.meeting.call.helper.MeetingHelper
import com.zennoria.meeting.call.request.MeetingCtoModel
import com.zennoria.meeting.call.ui.MeetingActivity
import com.zennoria.meeting.call.ui.MeetingViewModel
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import com.galvonex.testing.awaitMain
import com.galvonex.testing.startAsProgramServer
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The meeting server stood in by MockWebServer on 127.0.0.1: each path answers its reply (by
 * default a plain success) and every request is recorded. The signed-in user is "me".
 */
abstract class MeetingTestBase {

    protected val app: Application get() = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    /**
     * Written from the test thread and read on the server's dispatcher thread, so every access is
     * wrapped in synchronized(replies).
     */
    private val replies = HashMap<String, String>()
    /**
     * A copy-on-write list lets the dispatcher thread append while the test thread searches it and
     * removes from it.
     */
    private val requests = CopyOnWriteArrayList<Pair<String, JSONObject>>()

    @Before
    fun startServer() {
        // The dispatcher is installed before the server starts, so no request falls through to a
        // default queue.
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Paths are stored without the leading slash, so reply("meeting/join", ...)
                // matches a request to /meeting/join. Each request body is parsed here as a JSON
                // object.
                val path = request.path.removePrefix("/")
                requests += path to JSONObject(request.body.readUtf8())
                // A path with no stored reply gets a success with null data.
                return MockResponse().setBody(synchronized(replies) { replies[path] } ?: """{"success":true,"data":null}""")
            }
        })
        server.startAsProgramServer()
        Me.get().userId = "me"
        MeetingHelper.getInstance().destroy()
    }

    @After
    fun stopServer() = server.shutdown()

    /**
     * The data is inserted as raw text, so it must already be JSON, for example "null" or an
     * object literal.
     */
    protected fun reply(path: String, data: String) = synchronized(replies) { replies[path] = """{"success":true,"data":$data}""" }

    /**
     * The message is inserted without escaping, so it must not contain double quotes.
     */
    protected fun fail(path: String, code: Int, message: String) =
        synchronized(replies) { replies[path] = """{"success":false,"errorCode":$code,"error":"$message"}""" }


    /**
     * The parameters of the first request to the path not taken yet.
     */
    protected fun request(path: String): JSONObject {
        var found: Pair<String, JSONObject>? = null
        awaitMain("request $path") { found = requests.firstOrNull { it.first == path }; found != null }
        // Removing the match means a second call for the same path waits for a later request, so
        // repeated joins can each be awaited in turn.
        requests.remove(found)
        return found!!.second
    }

    /**
     * Unlike request, this neither waits nor removes anything, so it only sees requests already
     * recorded.
     */
    protected fun requested(path: String) = requests.any { it.first == path }

    protected fun meeting(type: Int = MeetingCtoModel.TYPE_NORMAL, video: Boolean = true, host: String = "me",
                          hostMode: Boolean = false, applyBiz: Boolean = false) =
        MeetingCtoModel("room1", "Weekly sync", type, video, host, hostMode, applyBiz)

    protected fun user(id: String, name: String = id, conMike: Boolean = false, applyMike: Boolean = false,
                       audio: Boolean = false, video: Boolean = false, joinTime: Long = 0) =
        """{"userId":"$id","personName":"$name","personCompanyName":"Co $name","conMike":$conMike,
           "applyMike":$applyMike,"hadAudio":$audio,"hadVideo":$video,"joinTime":$joinTime}"""

    /**
     * The last meeting screen launched.
     */
    protected lateinit var controller: ActivityController<MeetingActivity>

    /**
     * Keeps the controller so tests can move the last screen through lifecycle steps such as pause
     * and resume.
     */
    protected fun launch(intent: Intent): ActivityController<MeetingActivity> =
        Robolectric.buildActivity(MeetingActivity::class.java, intent).setup().also { controller = it }

    /**
     * A meeting screen whose permissions are granted and whose meeting has been joined.
     */
    protected fun joined(model: MeetingCtoModel = meeting()): MeetingActivity {
        // Both permissions are granted first, so the screen goes straight to joining and the wait
        // below is not held up by a permission dialog.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        MeetingActivity.startWithModel(app, false, model)
        // Under Robolectric, startWithModel only records the intent; the screen is then built from
        // that recorded intent.
        val activity = launch(shadowOf(app).nextStartedActivity).get()
        // Consumes the join request, so a later request("meeting/join") waits for a new one.
        request("meeting/join")
        awaitMain("joined") { viewModel(activity).getMeetingLiveData().getConnectedLiveData().value == true }
        return activity
    }

    protected fun viewModel(activity: FragmentActivity) = ViewModelProvider(activity).get(MeetingViewModel::class.java)

    protected fun dialog(activity: FragmentActivity, tag: String): AlertDialog {
        // The dialog fragment may be added later, so the tag is awaited before the cast, which
        // expects its dialog to be an AlertDialog.
        awaitMain("dialog $tag") { activity.supportFragmentManager.findFragmentByTag(tag) != null }
        return (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog as AlertDialog
    }

    protected fun AlertDialog.title() = findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

    protected fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    protected fun AlertDialog.click(which: Int = AlertDialog.BUTTON_POSITIVE) {
        getButton(which).performClick()
        // Idling runs the work the click posted, such as dismissal and any follow-up request.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
