/*
 * Tests the meeting screen end to end under Robolectric, using the base class's recording server.
 * One group covers how a start intent leads to a permission explanation, then the join request,
 * then a main fragment chosen by meeting kind. Others show how a phone call intent and a held
 * meeting differ from a normal start. The rest push values into the view model's live data and
 * check the main fragment, orientation, window flags, host tip dialogs, alerts and the calling
 * layer. Each dialog is found by its fragment tag and pressed, and the test then checks the
 * follow-up request or whether the screen is finishing.
 */
package com.zennoria.meeting.call.ui

import android.Manifest
import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import com.galvonex.meeting.common.permission.PermissionRequest
import com.galvonex.ui.dialog.MeetingDialogFragment
import com.zennoria.meeting.call.MeetingTestBase
import com.zennoria.meeting.call.R
import com.zennoria.meeting.call.helper.MeetingHelper
import com.zennoria.meeting.call.request.MeetingCtoModel
import com.zennoria.meeting.call.ui.main.audio.AudioNormalFragment
import com.zennoria.meeting.call.ui.main.phone.PhoneNormalFragment
import com.zennoria.meeting.call.ui.main.video.VideoNormalFragment
import com.zennoria.meeting.call.ui.share.file.ShareFileFragment
import com.zennoria.meeting.call.ui.share.screen.ShareScreenFragment
import com.zennoria.meeting.call.ui.transfer.TransferHostActivity
import com.zennoria.meeting.call.unify.CallMeetingCallingImpl
import com.galvonex.testing.awaitMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MeetingActivityTest : MeetingTestBase() {

    /**
     * The screen keeps its current main fragment under this tag, so reading it shows which view is
     * active.
     */
    private fun MeetingActivity.main() = supportFragmentManager.findFragmentByTag("MAIN_FRAGMENT_TAG")

    @Test
    fun startWithModelAsksPermissionsThenJoins() {
        // The true flag here is expected to come back as isCreate in the join request.
        MeetingActivity.startWithModel(app, true, meeting())
        val controller = launch(shadowOf(app).nextStartedActivity)
        val activity = controller.get()
        // Permissions are not granted yet, so an explanation dialog comes first, and its title
        // quotes the meeting name.
        val explain = dialog(activity, PermissionRequest.TAG)
        assertEquals("\"Weekly sync\" needs your microphone and camera", explain.title())
        explain.click()
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA),
            shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        // Granting after the request and then cycling pause and resume lets the screen check again
        // and go on to join.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        controller.pause().resume()

        assertEquals(true, request("meeting/join").getBoolean("isCreate"))
        awaitMain("video screen") { activity.main() is VideoNormalFragment }
        assertEquals("room1", MeetingHelper.getInstance().roomId)
        assertTrue(viewModel(activity).getMeetingLiveData().getConnectedLiveData().value!!)
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
    }

    @Test
    fun deniedPermissionsCloseTheMeeting() {
        MeetingActivity.startWithModel(app, false, meeting())
        val controller = launch(shadowOf(app).nextStartedActivity)
        // Permissions stay denied, so after the explanation the resume finds them missing and the
        // screen finishes without joining.
        dialog(controller.get(), PermissionRequest.TAG).click()
        controller.pause().resume()
        assertTrue(controller.get().isFinishing)
        assertFalse(requested("meeting/join"))
    }

    @Test
    fun audioMeetingAsksTheMicrophoneOnly() {
        // Only the microphone is granted, which is enough for a meeting with video off; such a
        // meeting gets the audio fragment.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        MeetingActivity.startWithModel(app, false, meeting(video = false))
        val activity = launch(shadowOf(app).nextStartedActivity).get()
        awaitMain("audio screen") { activity.main() is AudioNormalFragment }
    }

    @Test
    fun noModelFinishes() {
        MeetingActivity.startWithModel(app, false, null)
        assertTrue(launch(shadowOf(app).nextStartedActivity).get().isFinishing)
    }

    @Test
    fun startResumesTheHeldMeetingWithoutJoining() {
        // With no model held by the helper, start() finishes at once.
        MeetingActivity.start(app)
        assertTrue("no meeting held", launch(shadowOf(app).nextStartedActivity).get().isFinishing)

        // A model already held by the helper is resumed directly: no join request is sent and the
        // video fragment appears.
        MeetingHelper.getInstance().meetingCtoModel = meeting()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        MeetingActivity.start(app)
        val activity = launch(shadowOf(app).nextStartedActivity).get()
        awaitMain("video screen") { activity.main() is VideoNormalFragment }
        assertFalse(requested("meeting/join"))
    }

    @Test
    fun phoneCallShowsCallingThenTheJoinedMeetingTakesOver() {
        // The call reply must be set before launch, because the screen sends the call request as
        // it is created; the meeting name comes back in the model.
        reply("meeting/phone/call", """{"roomId":"room1","meetingName":"Call","type":2,"hostUserId":"u9"}""")
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val activity = launch(MeetingActivity.getCallingIntent(app, CallMeetingCallingImpl("room1"))).get()
        // The phone fragment is already the main fragment right after launch, before any reply has
        // arrived.
        val calling = activity.main() as PhoneNormalFragment
        assertEquals("room1", request("meeting/phone/call").getString("roomId"))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)

        // After the call succeeds the screen joins, and the same phone fragment stays as main with
        // the phone screen label.
        request("meeting/join")
        assertEquals("Call", viewModel(activity).meetingCtoModel.meetingName)
        assertEquals(activity.getString(R.string.meeting_screen_phone), calling.requireView().findViewById<android.widget.TextView>(R.id.meeting_frg_screen_name).text.toString())
        assertTrue(activity.main() === calling)
    }

    @Test
    fun failedPhoneCallToastsAndFinishes() {
        fail("meeting/phone/call", 41, "Line busy")
        val activity = launch(MeetingActivity.getCallingIntent(app, CallMeetingCallingImpl("room1"))).get()
        awaitMain("finish") { activity.isFinishing }
        assertEquals("Line busy", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun sharesReplaceTheMainScreenAndLandscapeGoesFullscreen() {
        val activity = joined()
        val showType = viewModel(activity).getMeetingLiveData().getShowTypeLiveData()
        // The second argument of file() ends up as the "index" argument of the share fragment.
        showType.value = MeetingLiveData.ShowType.file("u2", 3, true)
        awaitMain("file") { activity.main() is ShareFileFragment }
        assertEquals(3, activity.main()!!.requireArguments().getInt("index"))

        // A screen share switches to landscape and fullscreen; going back to main reverses both.
        showType.value = MeetingLiveData.ShowType.screen("u2", false)
        awaitMain("screen") { activity.main() is ShareScreenFragment }
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)

        showType.value = MeetingLiveData.ShowType.main(true)
        awaitMain("main") { activity.main() is VideoNormalFragment }
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN == 0)
    }

    /**
     * Joins a fresh screen, pushes a host tip code and returns the dialog it should open: code 1
     * uses the host-out tag, codes 2 and 3 the connected tag, and any other code the shared dialog
     * tag.
     */
    private fun tip(code: Int, model: MeetingCtoModel = meeting()): Pair<MeetingActivity, AlertDialog> {
        val activity = joined(model)
        viewModel(activity).getMeetingLiveData().getHostTipLiveData().value = code
        val tag = when (code) {
            1 -> "HostOutDialogFragment"
            2, 3 -> "DIALOG_CONNECTED_TAG"
            else -> MeetingDialogFragment.TAG
        }
        return activity to dialog(activity, tag)
    }

    @Test
    fun hostTipsShowTheirDialogsAndActOnThem() {
        assertEquals(app.getString(R.string.meeting_dialog_host_out), tip(1).second.title())

        // Codes 2 and 3 differ only in how the message ends, and confirming either opens the
        // microphone for the signed-in user.
        for (code in listOf(2, 3)) {
            val (_, dialog) = tip(code)
            assertEquals("Please turn on your microphone and camera ${if (code == 2) "to start speaking" else "to speak"}.", dialog.message())
            dialog.click()
            assertEquals("me", request("meeting/openMike").getString("userId"))
        }

        // Codes 4 and 7 both confirm ending the meeting: the end request is sent, the screen
        // finishes and the helper's model is cleared.
        for (code in listOf(4, 7)) {
            val (activity, dialog) = tip(code)
            assertEquals(app.getString(R.string.meeting_dialog_destroy_msg), dialog.title())
            dialog.click()
            assertEquals("room1", request("meeting/end").getString("roomId"))
            assertTrue(activity.isFinishing)
            assertNull(MeetingHelper.getInstance().meetingCtoModel)
        }

        // relateGroup needs a success reply with null data; the done toast appears once that reply
        // is handled.
        reply("meeting/relateGroup", "null")
        tip(5).second.click()
        request("meeting/relateGroup")
        awaitMain("toast") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.meeting_relate_group_done) }

        val (leaving, leave) = tip(6)
        assertEquals("Leave \"Weekly sync\"?", leave.title())
        leave.click()
        request("meeting/leave")
        assertTrue(leaving.isFinishing)

        // Code 8 sends the host to the transfer screen with IS_QUIT set, instead of leaving
        // directly.
        val (quitting, quit) = tip(8)
        quit.click()
        val started = shadowOf(quitting).nextStartedActivity
        assertEquals(TransferHostActivity::class.java.name, started.component!!.className)
        assertTrue(started.getBooleanExtra("IS_QUIT", false))
    }

    @Test
    fun applyToSpeakAsksTheServerUntilTheHostAnswers() {
        // With another user as host and the apply flag on, the screen adds a plain Button beside
        // the main container; the test finds it as the only Button among that container's
        // siblings.
        val activity = joined(meeting(host = "u9", applyBiz = true))
        val root = activity.findViewById<android.view.ViewGroup>(R.id.meeting_act_main_fra).parent as android.view.ViewGroup
        val apply = (0 until root.childCount).map(root::getChildAt).filterIsInstance<android.widget.Button>().single()
        apply.performClick()
        assertEquals("me", request("meeting/applyMike").getString("userId"))
        // The button stays disabled after the request until the host answers.
        awaitMain("applied") { !apply.isEnabled }
        // Tip 2 is taken as the host's answer and enables the button again.
        viewModel(activity).getMeetingLiveData().getHostTipLiveData().value = 2
        assertTrue(apply.isEnabled)
    }

    @Test
    fun callingLayerFollowsTheCallingState() {
        val activity = joined()
        val state = viewModel(activity).getMeetingLiveData().getCallingStateLiveData()
        val layer = activity.findViewById<View>(R.id.meeting_act_main_ly_calling)
        val rejoin = activity.findViewById<View>(R.id.meeting_act_main_calling_rejoin)
        // State 1 shows the layer with rejoin disabled and dimmed to half opacity; state 2 enables
        // it at full opacity.
        state.value = 1
        assertEquals(View.VISIBLE, layer.visibility)
        assertFalse(rejoin.isEnabled)
        assertEquals(0.5f, rejoin.alpha)
        state.value = 2
        assertTrue(rejoin.isEnabled)
        assertEquals(1f, rejoin.alpha)

        // Rejoin sends a fresh join request, and the layer hides once it succeeds.
        rejoin.performClick()
        request("meeting/join")
        awaitMain("rejoined") { layer.visibility == View.GONE }

        // Exit from state 2 sends leave and finishes the screen.
        state.value = 2
        activity.findViewById<View>(R.id.meeting_act_main_calling_exit).performClick()
        request("meeting/leave")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun failedRejoinOffersRejoinAgain() {
        val activity = joined()
        // The screen has already joined, so the failure reply applies only to the rejoin.
        fail("meeting/join", 500, "Gone")
        viewModel(activity).rejoin()
        // A failed rejoin returns to state 2, so rejoin is offered again.
        awaitMain("state 2") { viewModel(activity).getMeetingLiveData().getCallingStateLiveData().value == 2 }
    }

    @Test
    fun backAsksTheHostToTransferAndOthersToLeave() {
        // The signed-in user is the host by default, so back offers to quit the meeting; an
        // attendee under another host is asked to leave instead.
        val host = joined()
        host.onBackPressed()
        assertEquals(app.getString(R.string.meeting_dialog_quit_title), dialog(host, MeetingDialogFragment.TAG).title())

        val attendee = joined(meeting(host = "u9"))
        attendee.onBackPressed()
        assertEquals("Leave \"Weekly sync\"?", dialog(attendee, MeetingDialogFragment.TAG).title())
    }

    @Test
    fun failedJoinShowsTheFinishDialog() {
        // A failed first join shows a non-cancelable dialog titled with the server's error.
        // Confirming it sends leave and finishes the screen.
        fail("meeting/join", 404, "The meeting has ended")
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        MeetingActivity.startWithModel(app, false, meeting())
        val activity = launch(shadowOf(app).nextStartedActivity).get()
        val finishDialog = dialog(activity, MeetingDialogFragment.TAG)
        assertEquals("The meeting has ended", finishDialog.title())
        assertFalse(activity.supportFragmentManager.findFragmentByTag(MeetingDialogFragment.TAG)!!.let { (it as MeetingDialogFragment).isCancelable })
        finishDialog.click()
        request("meeting/leave")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun alertsToastsAndConnectionChanges() {
        val activity = joined()
        val live = viewModel(activity).getMeetingLiveData()
        // With both trailing flags false, pressing the alert's button only closes the dialog and
        // the screen stays open.
        live.getAlertLiveData().value = MeetingLiveData.Alert("Note", "Recording started", R.string.meeting_dialog_i_known, false, false)
        dialog(activity, MeetingDialogFragment.TAG).click()
        assertFalse(activity.isFinishing)

        live.getAlertLiveData().value = MeetingLiveData.Alert("Removed", "You were removed", R.string.meeting_dialog_i_known, true, true)
        // The second alert takes the same tag, so the wait checks for the non-cancelable one
        // before pressing.
        awaitMain("second alert") { (activity.supportFragmentManager.findFragmentByTag(MeetingDialogFragment.TAG) as? MeetingDialogFragment)?.isCancelable == false }
        dialog(activity, MeetingDialogFragment.TAG).click()
        request("meeting/leave")
        assertTrue(activity.isFinishing)

        val other = joined()
        val otherLive = viewModel(other).getMeetingLiveData()
        // The toast is checked with no looper wait, so the value is expected to show at once.
        otherLive.getToastLiveData().value = "Hello"
        assertEquals("Hello", ShadowToast.getTextOfLatestToast())
        otherLive.getHostTipLiveData().value = 3
        val invite = dialog(other, "DIALOG_CONNECTED_TAG")
        // Losing the connection dismisses the open invite dialog.
        otherLive.getConnectedLiveData().value = false
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(invite.isShowing)
    }
}
