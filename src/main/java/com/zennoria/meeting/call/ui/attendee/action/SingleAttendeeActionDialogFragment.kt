/*
 * Builds a bottom sheet of actions that the current user can take on one attendee. The header
 * shows the attendee's avatar, name and company, plus a badge when that attendee is host. The
 * action list is built only when the current user is host. onViewCreated collects ActionModel
 * entries, and addStatusActions supplies the mic, camera, main-speaker and share-closing ones. The
 * local actionCount marks the end of the first group, and two divider decorations read it. A click
 * dispatches on the entry's type number to the AttendeeActionViewModelAdapter taken from the
 * hosting activity, some actions after a confirmation dialog, and then dismisses the sheet.
 */
package com.zennoria.meeting.call.ui.attendee.action

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.melvenix.android.image.ImageLoaderUtils
import com.melvenix.android.util.ResourceUtils
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter
import com.galvonex.ui.dialog.MeetingDialogFragment
import com.zennoria.meeting.call.R
import com.zennoria.meeting.call.helper.MeetingHelper as MeetingLifeCycleHelper
import com.zennoria.meeting.call.request.MeetingUserStatusModel
import com.zennoria.meeting.app.ui.action.ActionModel
import com.zennoria.meeting.app.ui.main.MeetingShowingInstance

/**
 * Bottom sheet of actions on one attendee. It must be created through newInstance, because
 * onViewCreated reads meetingUserStatusModel from the arguments that newInstance sets.
 */
class SingleAttendeeActionDialogFragment : BottomSheetDialogFragment() {

    /**
     * Taken from the activity only if it implements AttendeeActionViewModelAdapter.Get, and null
     * otherwise; in that case every ?. call in the click handler does nothing. Because lazy keeps
     * its first result, resolving it while the fragment has no activity would keep null for the
     * fragment's lifetime.
     */
    val attendeeActionViewModelAdapter by lazy {
        (activity as? AttendeeActionViewModelAdapter.Get)?.attendeeActionViewModelAdapter
    }

    /**
     * Read from the arguments, which a sheet that the system recreates gets back too.
     */
    private val meetingUserStatusModel by lazy { requireArguments().getSerializable("Model") as MeetingUserStatusModel }

    companion object {
        /**
         * The "Model" key written here must match the key the lazy meetingUserStatusModel property
         * reads back.
         */
        fun newInstance(meetingUserStatusModel: MeetingUserStatusModel): SingleAttendeeActionDialogFragment {
            return SingleAttendeeActionDialogFragment().apply {
                arguments = Bundle().apply { putSerializable("Model", meetingUserStatusModel) }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets the style in onCreate, which runs before the dialog is created, so
        // R.style.MeetingBottomSheetDialogStyle applies to the sheet.
        setStyle(STYLE_NORMAL, R.style.MeetingBottomSheetDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Passes attachToRoot as false because the dialog adds the returned view itself.
        return inflater.inflate(R.layout.meeting_dialog_attendee_action, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reading the property here forces the lazy lookup while the fragment is attached, so the
        // click callbacks later reuse the cached adapter.
        attendeeActionViewModelAdapter
        ImageLoaderUtils.loadImage(
            context,
            ImageLoaderUtils.getSizedUrl(
                meetingUserStatusModel.getPersonAvatar(),
                180
            ),
            requireView().findViewById<ImageView>(R.id.meeting_dialog_action_attendee_avatar)
        )
        requireView().findViewById<TextView>(R.id.meeting_dialog_action_attendee_name).text =
            meetingUserStatusModel.getPersonName()
        requireView().findViewById<TextView>(R.id.meeting_dialog_action_attendee_company).text =
            meetingUserStatusModel.getPersonCompanyName()
        // The badge tracks whether the attendee shown, not the current user, is host.
        requireView().findViewById<ImageView>(R.id.meeting_dialog_action_attendee_iv_host)
            .apply {
                isVisible = MeetingLifeCycleHelper.getInstance().isHost(meetingUserStatusModel.getUserId())
            }
        // When the current user is not host, no list is built and no adapter is set, so the sheet
        // shows only the header.
        if (MeetingLifeCycleHelper.getInstance().meetingCtoModel.isHost()) {
            val actions = arrayListOf<ActionModel>()
            // Number of actions in the first group; the divider after it is styled differently
            var actionCount = 0
            // This branch covers an attendee who is host, such as the host opening their own
            // entry: transfer host (type 0) comes first and forms the first group alone.
            if (MeetingLifeCycleHelper.getInstance().meetingCtoModel.isHost(meetingUserStatusModel.getUserId())) {
                actions.add(
                    ActionModel.newIconModel(
                        R.string.meeting_action_transfer_host,
                        R.drawable.meeting_personnel_management_transfer_chair,
                        0
                    )
                )
                // Always 1 here, so the group boundary falls right after the transfer entry and
                // the status actions form the second group.
                actionCount = actions.size
                addStatusActions(actions)
            } else {
                // For other attendees, the status actions lead, and the connect and ban/remove
                // entries follow them.
                addStatusActions(actions)

                // In host mode, an attendee with a pending mic application gets no connect entry;
                // a connected attendee gets disconnect (type 1), and anyone else gets allow (type
                // 2).
                if (MeetingLifeCycleHelper.getInstance().meetingCtoModel.isHostMode()) {
                    if (!meetingUserStatusModel.isApplyMike()) {
                        if (meetingUserStatusModel.isConMike()) {
                            actions.add(
                                ActionModel.newIconModel(
                                    R.string.meeting_action_down_con_mike,
                                    R.drawable.meeting_personnel_management_disconnect,
                                    1
                                )
                            )
                        } else {
                            actions.add(
                                ActionModel.newIconModel(
                                    R.string.meeting_action_allow_con_mike,
                                    R.drawable.meeting_personnel_management_apply,
                                    2
                                )
                            )
                        }
                    }
                }
                // Puts the boundary after the status and connect entries, so the ban or remove
                // entry that follows is the second group on its own. Example: an attendee with
                // audio and video, not connected and not applying, in host mode, gives close mic
                // (4), close camera (3) and allow (2), so actionCount is 3 and the last entry sits
                // at index 3. If nothing was added, actionCount is 0.
                actionCount = actions.size
                // Live meetings offer ban (type 7) and other meetings offer remove (type 8);
                // exactly one of the two is always added.
                if (MeetingLifeCycleHelper.getInstance().meetingCtoModel.isLiveMeeting()) {
                    actions.add(
                        ActionModel.newIconModel(
                            R.string.meeting_action_ban_it,
                            R.drawable.meeting_personnel_management_forbidden_words,
                            7
                        )
                    )
                } else {
                    actions.add(
                        ActionModel.newIconModel(
                            R.string.meeting_action_deny_it,
                            R.drawable.meeting_personnel_management_block,
                            8
                        )
                    )
                }

            }
            // Skips building the list when the fragment has no activity.
            activity?.let { activity ->
                val attendeeActionAdapter = AttendeeActionAdapter(activity, actions)
                // The first decoration draws the thin item dividers and hides only the one under
                // the last entry of the first group.
                requireView().findViewById<RecyclerView>(R.id.meeting_dialog_action_attendee_rv)
                    .addItemDecoration(
                        HorizontalDividerItemDecoration.Builder(activity)
                            .colorResId(R.color.meeting_normal_divider)
                            .sizeResId(R.dimen.meeting_dp_divider)
                            .marginResId(
                                R.dimen.v10_spacing_dz5,
                                R.dimen.meeting_dp_0
                            )
                            .visibilityProvider(object : FlexibleDividerDecoration.VisibilityProvider {
                                override fun shouldHideDivider(position: Int, parent: RecyclerView): Boolean {
                                    // The closure reads the actionCount var as it stands at draw
                                    // time, which is its final value. With actionCount 0, no
                                    // position equals -1, so every thin divider shows.
                                    return position == actionCount - 1
                                }
                            })
                            .build())
                // The second decoration draws a thicker band in the dialog background colour. Its
                // rule is the opposite of the first one, so at each position only one of the two
                // dividers draws. With actionCount 0, this band never shows.
                requireView().findViewById<RecyclerView>(R.id.meeting_dialog_action_attendee_rv)
                    .addItemDecoration(
                        HorizontalDividerItemDecoration.Builder(activity)
                            .colorResId(R.color.meeting_dialog_bg)
                            .sizeResId(R.dimen.v10_spacing_dz2)
                            .visibilityProvider(object : FlexibleDividerDecoration.VisibilityProvider {
                                override fun shouldHideDivider(position: Int, parent: RecyclerView): Boolean {
                                    return position != actionCount - 1
                                }
                            })
                            .build())
                // The same listener handles every entry, and after its action it always ends by
                // dismissing the sheet.
                attendeeActionAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.SimpleOnItemClickListener() {
                    override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int) {
                        super.onItemClick(view, holder, position)
                        // Dispatches on the type number stored in each entry, not on the position,
                        // so the order in which entries were added does not matter.
                        when (actions[position].type) {
                            0 -> {
                                // Transfers host at once with no confirmation and passes the
                                // hosting activity.
                                attendeeActionViewModelAdapter?.transferHost(
                                    this@SingleAttendeeActionDialogFragment.activity!!
                                )
                            }
                            1 -> {
                                // Disconnect asks for confirmation first, and only the right
                                // button triggers it.
                                MeetingDialogFragment.Builder()
                                    .setTitle(
                                        ResourceUtils.getString(
                                            R.string.meeting_dialog_disconnect_other_title,
                                            meetingUserStatusModel.getPersonName()
                                        )
                                    )
                                    .setOnRightClickListener(object :
                                        MeetingDialogFragment.Builder.OnClickListener {
                                        // The confirmation is shown through the fragment manager
                                        // that hosts this sheet, so it stays up after the sheet
                                        // dismisses itself. This callback therefore runs after the
                                        // dismissal, using the model already held by the lazy
                                        // property.
                                        override fun onClick(dialog: MeetingDialogFragment) {
                                            attendeeActionViewModelAdapter?.disconnect(
                                                meetingUserStatusModel.getUserId()
                                            )
                                        }
                                    })
                                    .create().show(getFragmentManager()!!, MeetingDialogFragment.TAG)
                            }
                            // An invitation to connect is sent directly, with no confirmation.
                            2 -> {
                                attendeeActionViewModelAdapter?.inviteConnect(
                                    meetingUserStatusModel.getUserId()
                                )
                            }
                            // Types 3 and 4 act on this attendee's id with no confirmation.
                            3 -> {
                                attendeeActionViewModelAdapter?.closeCamera(
                                    meetingUserStatusModel.getUserId()
                                )
                            }
                            4 -> {
                                attendeeActionViewModelAdapter?.closeMike(
                                    meetingUserStatusModel.getUserId()
                                )
                            }
                            // Types 5 and 6 both call closeShare without a user id, so closing a
                            // file share and closing a screen share take the same call.
                            5 -> {
                                attendeeActionViewModelAdapter?.closeShare()
                            }
                            6 -> {
                                attendeeActionViewModelAdapter?.closeShare()
                            }
                            // Type 7 asks for confirmation, then calls banPost for this attendee
                            // with the flag true.
                            7 -> {
                                MeetingDialogFragment.Builder()
                                    .setTitle(
                                        ResourceUtils.getString(
                                            R.string.meeting_dialog_mute_title,
                                            meetingUserStatusModel.getPersonName()
                                        )
                                    )
                                    .setOnRightClickListener(object :
                                        MeetingDialogFragment.Builder.OnClickListener {
                                        override fun onClick(dialog: MeetingDialogFragment) {
                                            attendeeActionViewModelAdapter?.banPost(
                                                meetingUserStatusModel.getUserId(),
                                                true
                                            )
                                        }
                                    })
                                    .create().show(getFragmentManager()!!, MeetingDialogFragment.TAG)
                            }
                            // Type 8 asks for confirmation, then passes the whole model, not just
                            // the id, to removeAttendee.
                            8 -> {
                                MeetingDialogFragment.Builder()
                                    .setTitle(
                                        ResourceUtils.getString(
                                            R.string.meeting_action_remove_second,
                                            meetingUserStatusModel.getPersonName()
                                        )
                                    )
                                    .setOnRightClickListener(object :
                                        MeetingDialogFragment.Builder.OnClickListener {
                                        override fun onClick(dialog: MeetingDialogFragment) {
                                            attendeeActionViewModelAdapter?.removeAttendee(
                                                meetingUserStatusModel
                                            )
                                        }
                                    })
                                    .create().show(getFragmentManager()!!, MeetingDialogFragment.TAG)
                            }
                            // Type 9 asks for confirmation, then passes the whole model to
                            // switchMain.
                            9 -> {
                                MeetingDialogFragment.Builder()
                                    .setTitle(
                                        ResourceUtils.getString(
                                            R.string.meeting_dialog_switch_title,
                                            meetingUserStatusModel.getPersonName()
                                        )
                                    )
                                    .setOnRightClickListener(object :
                                        MeetingDialogFragment.Builder.OnClickListener {
                                        override fun onClick(dialog: MeetingDialogFragment) {
                                            attendeeActionViewModelAdapter?.switchMain(
                                                meetingUserStatusModel
                                            )
                                        }
                                    })
                                    .create().show(getFragmentManager()!!, MeetingDialogFragment.TAG)
                            }
                        }
                        // Runs after every click, including those that only opened a confirmation.
                        // Allowing state loss avoids the exception a normal dismiss throws once
                        // the state has been saved.
                        dismissAllowingStateLoss()
                    }
                })
                // The adapter is set last, after both decorations and the click listener are in
                // place.
                requireView().findViewById<RecyclerView>(R.id.meeting_dialog_action_attendee_rv)
                    .adapter = attendeeActionAdapter
            }
        }
    }

    /**
     * Appends entries in a fixed order: close mic (4), close camera (3), switch main (9), close
     * file (5), close screen (6). Each is checked on its own, so any subset, including none, can
     * be added.
     */
    private fun addStatusActions(actions: MutableList<ActionModel>) {
        if (meetingUserStatusModel.isHadAudio()) {
            actions.add(
                ActionModel.newIconModel(
                    R.string.meeting_action_close_mike,
                    R.drawable.meeting_personnel_management_mike_off,
                    4
                )
            )
        }
        if (meetingUserStatusModel.isHadVideo()) {
            actions.add(
                ActionModel.newIconModel(
                    R.string.meeting_action_close_camera,
                    R.drawable.meeting_personnel_management_camera_off,
                    3
                )
            )
        }
        // Switch main is offered only in a live meeting when nobody is sharing, the attendee is
        // connected on the mic, and the attendee is not already the main speaker.
        if (MeetingLifeCycleHelper.getInstance().meetingCtoModel.isLiveMeeting()) {
            if (!MeetingShowingInstance.getInstance().isSharing()) {
                if (meetingUserStatusModel.isConMike()) {
                    if (!MeetingShowingInstance.getInstance()
                            .isMainSpeaker(meetingUserStatusModel.getUserId())
                    ) {
                        actions.add(
                            ActionModel.newIconModel(
                                R.string.meeting_action_switch_main,
                                R.drawable.meeting_personnel_management_set_main,
                                9
                            )
                        )
                    }
                }
            }
        }
        // File and screen sharing are checked separately for this attendee, so both close entries
        // can appear together.
        if (MeetingShowingInstance.getInstance().isSharingFile(meetingUserStatusModel.getUserId())) {
            actions.add(
                ActionModel.newIconModel(
                    R.string.meeting_action_close_file,
                    R.drawable.meeting_personnel_management_close_document_share,
                    5
                )
            )
        }
        if (MeetingShowingInstance.getInstance().isSharingScreen(meetingUserStatusModel.getUserId())) {
            actions.add(
                ActionModel.newIconModel(
                    R.string.meeting_action_close_screen,
                    R.drawable.meeting_personnel_management_close_screen_share,
                    6
                )
            )
        }
    }
}
