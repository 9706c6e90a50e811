/*
 * Checks the scope fragment, which loads an app's open type and allowed entries from the server
 * and shows either a general view or a list of allowed rows. Each test hosts the fragment in a
 * bare activity and waits until exactly one of the two views is visible, or until a toast appears.
 * It then reads texts, drawables and the intents that were launched. The change links start the
 * scope editor for a result, and the tests check that only an OK result causes a second load
 * request.
 */
package com.galvonex.newappcenter.ui.detail.scope

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dornemex.eas.eclite.model.Me
import com.galvonex.appcenter.R
import com.galvonex.newappcenter.data.AppPermissionEntity
import com.galvonex.newappcenter.ui.detail.AppModifyScopeActivity
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import com.galvonex.testing.awaitMain
import com.galvonex.testing.startAsProgramServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppScopeFragmentTest {

    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.startAsProgramServer()
        // The general view shows the company name from this shared user model, so the name is set
        // before every load.
        Me.get().currentCompanyName = "Acme"
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Builds a success reply for the given open type. Each name becomes an entry whose id is "id-"
     * plus the name, so scope(6, "Sales") gives allowed [{"id":"id-Sales","name":"Sales"}].
     */
    private fun scope(openType: Int, vararg names: String) = MockResponse().setBody(
        """{"success":true,"data":{"openType":$openType,"allowed":[${names.joinToString(",") { """{"id":"id-$it","name":"$it"}""" }}]}}""")


    /** Hosts the fragment and waits until its first load is shown (or, for a failure, toasted). */
    private fun host(loaded: (FragmentActivity) -> Boolean = { shown(it) != null }): FragmentActivity {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, AppScopeFragment.newInstance(null, "app1", "Notes")).commitNow()
        awaitMain { loaded(activity) }
        return activity
    }

    /**
     * singleOrNull gives null when neither view or both views are visible, so a null result also
     * catches a screen that shows both.
     */
    private fun shown(activity: Activity): View? = listOf(R.id.view_scope_normal, R.id.view_scope_custom)
        .map { activity.findViewById<View>(it) }.singleOrNull { it.visibility == View.VISIBLE }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun showsTheScopeOfEachOpenType() {
        // Each host() call builds a fresh activity and fragment, so each load consumes the next
        // queued reply.
        server.enqueue(scope(1))
        var activity = host()
        // The load request carries only the app id.
        assertEquals("""{"appId":"app1"}""", server.takeRequest().body.readUtf8())
        assertEquals(R.id.view_scope_normal, shown(activity)!!.id)
        assertEquals("Acme", text(activity, R.id.tv_scope_company))
        assertEquals("Everyone in the company can use it", text(activity, R.id.tv_scope_type))
        assertEquals(R.drawable.m_appcenter_scope_all,
            shadowOf(activity.findViewById<ImageView>(R.id.iv_scope_pic).drawable).createdFromResId)

        // Open type 6 is expected to use the custom list, with one row per allowed entry in the
        // server's order.
        server.enqueue(scope(6, "Sales", "Ann Lee"))
        activity = host()
        assertEquals(R.id.view_scope_custom, shown(activity)!!.id)
        val rows = activity.findViewById<LinearLayout>(R.id.ll_allowed_items)
        assertEquals(listOf("Sales", "Ann Lee"), (0 until rows.childCount).map {
            rows.getChildAt(it).findViewById<TextView>(R.id.tv_allowed_name).text.toString() })
        // Rows here are read-only: the remove control is hidden, unlike in the editor.
        assertEquals(View.GONE, rows.findViewById<View>(R.id.tv_allowed_remove).visibility)

        server.enqueue(scope(7))
        activity = host()
        // Open type 7 keeps the general view but shows the private-app texts and the admin
        // picture.
        assertEquals(R.id.view_scope_normal, shown(activity)!!.id)
        assertEquals("Private app", text(activity, R.id.tv_scope_company))
        assertEquals("Only administrators can use it", text(activity, R.id.tv_scope_type))
        assertEquals(R.drawable.m_appcenter_scope_admin,
            shadowOf(activity.findViewById<ImageView>(R.id.iv_scope_pic).drawable).createdFromResId)
    }

    @Test
    fun changeOpensTheEditorAndOnlyASavedEditReloads() {
        server.enqueue(scope(1))
        val activity = host()
        val shadow = shadowOf(activity)

        activity.findViewById<View>(R.id.tv_scope_change).performClick()
        // nextStartedActivityForResult takes the recorded launch off the queue, so each click is
        // followed by exactly one read.
        var started = shadow.nextStartedActivityForResult.intent
        assertEquals(AppModifyScopeActivity::class.java.name, started.component!!.className)
        assertEquals("app1", started.getStringExtra("extra_appId"))
        assertEquals("Notes", started.getStringExtra("extra_appName"))
        assertEquals(1, (started.getSerializableExtra("extra_app_permission_detail") as AppPermissionEntity).openType)
        // A cancelled result must not reload. The sleep and the idle give any stray request time
        // to reach the server before the count is checked.
        shadow.receiveResult(started, Activity.RESULT_CANCELED, null)
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, server.requestCount)

        activity.findViewById<View>(R.id.tv_scope_change).performClick()
        started = shadow.nextStartedActivityForResult.intent
        // The reply is queued before the OK result is delivered, because the reload is triggered
        // from receiveResult.
        server.enqueue(scope(3, "Sales"))
        shadow.receiveResult(started, Activity.RESULT_OK, null)
        awaitMain { shown(activity)?.id == R.id.view_scope_custom }
        // Two requests in total: the first load and the reload after OK.
        assertEquals(2, server.requestCount)

        // Once the custom view is shown, its own change link launches the editor with the reloaded
        // open type 3.
        activity.findViewById<View>(R.id.tv_scope_custom_change).performClick()
        started = shadow.nextStartedActivityForResult.intent
        assertEquals(AppModifyScopeActivity::class.java.name, started.component!!.className)
        assertEquals(3, (started.getSerializableExtra("extra_app_permission_detail") as AppPermissionEntity).openType)
    }

    @Test
    fun aFailedLoadShowsAToast() {
        server.enqueue(MockResponse().setBody("""{"success":false,"errorCode":5,"error":"No such app"}"""))
        // A failed load never shows either view, so the wait uses the toast instead of the default
        // predicate.
        val activity = host { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("No such app", ShadowToast.getTextOfLatestToast())
        assertNull(shown(activity))
    }
}
