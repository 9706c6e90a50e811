/*
 * Holds one meeting for its activity across configuration changes, and pushes everything the
 * screen shows into one MeetingLiveData. obtain must run before any other method, because it alone
 * sets meetingCtoModel and builds the two adapters, which receive this view model. start joins the
 * room, or shows a resumed meeting at once. exit sends leave or end and then destroys the
 * MeetingHelper session. rejoin joins again after a phone call and reports progress through the
 * calling state.
 */
package com.zennoria.meeting.call.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.galvonex.meeting.common.request.CommonResponseCallback;
import com.galvonex.networksdk.exception.NetworkException;
import com.zennoria.meeting.call.helper.MeetingHelper;
import com.zennoria.meeting.call.request.MeetingCtoModel;
import com.zennoria.meeting.call.request.MeetingRequestClient;
import com.zennoria.meeting.call.ui.attendee.action.AttendeeActionViewModelAdapter;
import com.zennoria.meeting.call.ui.attendee.action.AttendeeActionViewModelAdapterImpl;
import com.zennoria.meeting.call.ui.social.SocialViewModelAdapter;
import com.zennoria.meeting.call.ui.social.SocialViewModelAdapterImpl;

/**
 * One meeting on its screen: joining, leaving and what the screen shows.
 */
public class MeetingViewModel extends AndroidViewModel {

    /**
     * Lives as long as the view model, so a recreated activity observes the same holders.
     */
    private final MeetingLiveData meetingLiveData = new MeetingLiveData();
    /**
     * Null until the first obtain, which also uses it as the "already set up" flag.
     */
    private MeetingCtoModel meetingCtoModel;
    private boolean isCreate;
    private boolean isResume;
    private SocialViewModelAdapter socialViewModelAdapter;
    private AttendeeActionViewModelAdapter attendeeActionViewModelAdapter;

    public MeetingViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * The view model of the activity, set up with the meeting on first use. It finishes the
     * activity when the meeting session ends.
     */
    public static MeetingViewModel obtain(FragmentActivity activity, boolean isCreate, boolean isResume,
                                          MeetingCtoModel model) {
        // Returns the same instance for the same activity, including after the activity is
        // recreated. A later obtain call therefore keeps the first model and flags and ignores the
        // new arguments.
        MeetingViewModel viewModel = new ViewModelProvider(activity).get(MeetingViewModel.class);
        if (viewModel.meetingCtoModel == null) {
            viewModel.meetingCtoModel = model;
            viewModel.isCreate = isCreate;
            viewModel.isResume = isResume;
            viewModel.socialViewModelAdapter = new SocialViewModelAdapterImpl(viewModel);
            viewModel.attendeeActionViewModelAdapter = new AttendeeActionViewModelAdapterImpl(viewModel);
            // Registered only on the first obtain, with the activity passed at that time. When the
            // session ends, the screen's finish value becomes true.
            MeetingHelper.getInstance().getSessionEndLiveData().observeEvent(activity,
                    ended -> viewModel.meetingLiveData.getFinishLiveData().setValue(true));
        }
        return viewModel;
    }

    /**
     * Shows a resumed meeting at once; otherwise joins it first, with the loading shown meanwhile.
     */
    public void start() {
        // A resumed meeting sends no join request and never touches the loading or connected
        // values.
        if (isResume) {
            showMain();
            return;
        }
        // Loading is turned on before the request, and both callbacks turn it off again.
        meetingLiveData.getDelayLoadingLiveData().setValue(true);
        MeetingRequestClient.INSTANCE.join(meetingCtoModel.getRoomId(), isCreate, new CommonResponseCallback<Object>() {
            @Override
            protected void onSuccess(Object result) {
                meetingLiveData.getDelayLoadingLiveData().setValue(false);
                // The order is: hand the model to MeetingHelper only once the server has accepted
                // the join, then mark the meeting connected, then show the main view.
                MeetingHelper.getInstance().setMeetingCtoModel(meetingCtoModel);
                meetingLiveData.getConnectedLiveData().setValue(true);
                showMain();
            }

            @Override
            protected void onError(@NonNull NetworkException error) {
                meetingLiveData.getDelayLoadingLiveData().setValue(false);
                // On failure no view is shown. The finish dialog carries the server's message
                // instead.
                meetingLiveData.getFinishDialogLiveData().setValue(error.getErrorMessage());
            }
        });
    }

    private void showMain() {
        // The main view always opens in portrait.
        meetingLiveData.getShowTypeLiveData().setValue(MeetingLiveData.ShowType.main(true));
    }

    public void close() {
        meetingLiveData.getFinishLiveData().setValue(true);
    }

    /**
     * Ends the meeting for everyone (destroy) or leaves it, then ends the session.
     */
    public void exit(boolean destroy) {
        if (destroy) {
            // The end or leave request reports only its failure, through the toast.
            MeetingRequestClient.INSTANCE.end(meetingCtoModel.getRoomId(), toastOnError());
        } else {
            MeetingRequestClient.INSTANCE.leave(meetingCtoModel.getRoomId(), toastOnError());
        }
        // The session is destroyed right after the request is sent, without waiting for the
        // answer. A failure can therefore appear as a toast after the session is gone.
        MeetingHelper.getInstance().destroy();
    }

    public void leaveCalling() {
        // Always a plain leave, never an end for everyone.
        exit(false);
    }

    /**
     * Joins again after a phone call: state 1 meanwhile, 0 when joined, 2 to try again.
     */
    public void rejoin() {
        meetingLiveData.getCallingStateLiveData().setValue(1);
        // Joins with isCreate set to false, because the room already exists.
        MeetingRequestClient.INSTANCE.join(meetingCtoModel.getRoomId(), false, new CommonResponseCallback<Object>() {
            @Override
            protected void onSuccess(Object result) {
                meetingLiveData.getCallingStateLiveData().setValue(0);
            }

            @Override
            protected void onError(@NonNull NetworkException error) {
                meetingLiveData.getCallingStateLiveData().setValue(2);
                meetingLiveData.getToastLiveData().setValue(error.getErrorMessage());
            }
        });
    }

    public void openMike() {
        MeetingRequestClient.INSTANCE.openMike(meetingCtoModel.getRoomId(), MeetingHelper.getInstance().getMyUserId(),
                toastOnError());
    }

    /**
     * A listener that shows a failure in the meeting's toast.
     */
    public CommonResponseCallback<Object> toastOnError() {
        // Only onError is overridden, so a success here does nothing more than
        // CommonResponseCallback does by default.
        return new CommonResponseCallback<Object>() {
            @Override
            protected void onError(@NonNull NetworkException error) {
                meetingLiveData.getToastLiveData().setValue(error.getErrorMessage());
            }
        };
    }

    /**
     * The host is asked to hand the role over (tip 8), anyone else to confirm leaving (tip 6).
     */
    public void handleBackPressed(Activity activity) {
        // Example: a host who presses back gets tip 8, while any other attendee gets tip 6. Either
        // way the screen stays open until it acts on the tip.
        meetingLiveData.getHostTipLiveData().setValue(meetingCtoModel.isHost() ? 8 : 6);
    }

    public void setKeyboardHeight(int keyboardHeight) {
        meetingLiveData.getKeyboardHeightLiveData().setValue(keyboardHeight);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        meetingLiveData.getConfigurationLiveData().setValue(newConfig);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        meetingLiveData.getActivityResultLiveData().setValue(new MeetingLiveData.ActivityResult(requestCode, resultCode, data));
    }

    public MeetingCtoModel getMeetingCtoModel() {
        return meetingCtoModel;
    }

    /**
     * A meeting of voices only: no video, not live, not by phone.
     */
    public boolean isAudioMeeting() {
        // Example: a meeting with video returns false, even if it is neither live nor by phone.
        return !meetingCtoModel.isContainVideo() && !meetingCtoModel.isLiveMeeting() && !meetingCtoModel.isPhoneMeeting();
    }

    public MeetingLiveData getMeetingLiveData() {
        return meetingLiveData;
    }

    public SocialViewModelAdapter getSocialViewModelAdapter() {
        return socialViewModelAdapter;
    }

    public AttendeeActionViewModelAdapter getAttendeeActionViewModelAdapter() {
        return attendeeActionViewModelAdapter;
    }
}
