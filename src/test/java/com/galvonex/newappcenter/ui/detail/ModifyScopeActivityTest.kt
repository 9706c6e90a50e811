/*
 * Drives the scope editor activity under Robolectric against a local mock server. Each test builds
 * the editor from an intent that carries an app id, a name and a permission entity with two
 * allowed entries. It then clicks views and polls the main looper until the activity finishes or a
 * toast appears. The recorded request body shows what the editor sends on save, and the result
 * code or finishing state shows how the editor reacts to the reply's success flag.
 */
package com.galvonex.newappcenter.ui.detail

import android.app.Activity
import android.content.Intent
import android.view.View
import com.galvonex.appcenter.R
import com.galvonex.newappcenter.data.AppPermissionEntity
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import com.galvonex.testing.awaitMain
import com.galvonex.testing.startAsProgramServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ModifyScopeActivityTest {

    /**
     * One server per test instance: setUp starts it and makes it the program's server, and
     * tearDown shuts it down, so replies enqueued by a test are used only by that test.
     */
    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.startAsProgramServer()
    }

    @After
    fun tearDown() = server.shutdown()

    private fun editor(): AppModifyScopeActivity {
        // The editor takes its starting state from these extras: open type 3 with two allowed
        // entries, whose ids are d1 and p2.
        val intent = Intent(RuntimeEnvironment.getApplication(), AppModifyScopeActivity::class.java)
            .putExtra("extra_appId", "app1").putExtra("extra_appName", "Notes")
            .putExtra("extra_app_permission_detail", AppPermissionEntity(3, listOf(
                AppPermissionEntity.Allowed("d1", "Sales"), AppPermissionEntity.Allowed("p2", "Ann Lee"))))
        // setup() takes the activity through create, start and resume, so its views exist before
        // any click.
        return Robolectric.buildActivity(AppModifyScopeActivity::class.java, intent).setup().get()
    }


    @Test
    fun savingAdministratorsOnlyReturnsOk() {
        // The reply is queued before the save click so that the save request has something to
        // consume.
        server.enqueue(MockResponse().setBody("""{"success":true,"data":null}"""))
        val activity = editor()
        activity.findViewById<View>(R.id.rb_scope_admin).performClick()
        activity.findViewById<View>(R.id.btn_scope_save).performClick()
        // The save reply arrives asynchronously, so the main looper is run until the activity
        // finishes.
        awaitMain { activity.isFinishing }
        val request = server.takeRequest()
        assertEquals("/appcenter/app/scope/save", request.path)
        // Choosing administrators sends openType 0 and an empty allowed list, even though the
        // editor started with two entries.
        assertEquals("""{"appId":"app1","openType":0,"allowed":[]}""", request.body.readUtf8())
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun aRemovedEntryIsNotSavedAndAServerErrorKeepsTheEditorOpen() {
        server.enqueue(MockResponse().setBody("""{"success":false,"errorCode":9,"error":"Not allowed"}"""))
        val activity = editor()
        // findViewById returns the first matching row, so this removes d1 and leaves p2 to be
        // saved.
        activity.findViewById<View>(R.id.tv_allowed_remove).performClick()
        activity.findViewById<View>(R.id.btn_scope_save).performClick()
        awaitMain { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("""{"appId":"app1","openType":3,"allowed":[{"id":"p2","name":"Ann Lee"}]}""",
            server.takeRequest().body.readUtf8())
        assertEquals("Not allowed", ShadowToast.getTextOfLatestToast())
        // A failed save keeps the editor open so the user can try again.
        assertFalse(activity.isFinishing)
    }
}
