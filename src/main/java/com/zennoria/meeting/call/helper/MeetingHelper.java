package com.zennoria.meeting.call.helper;

import com.dornemex.eas.eclite.model.Me;
import com.galvonex.livedata.ThreadMutableLiveData;
import com.zennoria.meeting.call.request.MeetingCtoModel;
import com.zennoria.meeting.call.request.MeetingRequestClient;

/**
 * The meeting session of this client: the meeting it is in, and its end.
 */
public final class MeetingHelper {

    private static final MeetingHelper INSTANCE = new MeetingHelper();

    private final ThreadMutableLiveData<Boolean> sessionEndLiveData = new ThreadMutableLiveData<>();
    private MeetingCtoModel meetingCtoModel;
    private boolean needLeave;

    private MeetingHelper() {
    }

    public static MeetingHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The meeting this client is in, or null.
     */
    public MeetingCtoModel getMeetingCtoModel() {
        return meetingCtoModel;
    }

    public void setMeetingCtoModel(MeetingCtoModel meetingCtoModel) {
        this.meetingCtoModel = meetingCtoModel;
    }

    public String getRoomId() {
        return meetingCtoModel == null ? "" : meetingCtoModel.getRoomId();
    }

    public String getHostUserId() {
        return meetingCtoModel == null ? "" : meetingCtoModel.getHostUserId();
    }

    public String getMyUserId() {
        return Me.get().getUserId();
    }

    public boolean isHost(String userId) {
        return meetingCtoModel != null && meetingCtoModel.isHost(userId);
    }

    public void updateHost(String userId, String userName) {
        if (meetingCtoModel != null) {
            meetingCtoModel.setHost(userId, userName);
        }
    }

    /**
     * This client handed the host role over; who has it now is not known here.
     */
    public void onHostTransferred() {
        updateHost(null, null);
    }

    /**
     * Whether destroy() also leaves the meeting on the server.
     */
    public MeetingHelper setNeedLeave(boolean needLeave) {
        this.needLeave = needLeave;
        return this;
    }

    /**
     * The meeting screen came to the front. The audio and video engine that would resume here is
     * not part of this program.
     */
    public void onMeetingResume() {
    }

    /**
     * The meeting screen went to the back; see onMeetingResume.
     */
    public void onMeetingPause() {
    }

    /**
     * Ends the session: leaves the meeting first when asked to, forgets it, and tells the open
     * meeting screens, which finish.
     */
    public void destroy() {
        if (needLeave && meetingCtoModel != null) {
            MeetingRequestClient.INSTANCE.leave(meetingCtoModel.getRoomId(), null);
        }
        needLeave = false;
        meetingCtoModel = null;
        sessionEndLiveData.setValue(true);
    }

    /**
     * Set each time a session ends; observe it with observeEvent.
     */
    public ThreadMutableLiveData<Boolean> getSessionEndLiveData() {
        return sessionEndLiveData;
    }
}
