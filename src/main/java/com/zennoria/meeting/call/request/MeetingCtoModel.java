/*
 * Holds one meeting's settings, read once from the server's JSON by fromJson or passed to the
 * constructor, plus the host and mute-all state, which change while the meeting runs. The type
 * code marks a meeting as normal, live or phone, and isHost compares a user id with the stored
 * host id.
 */
package com.zennoria.meeting.call.request;

import com.dornemex.eas.eclite.model.Me;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One meeting as the meeting server describes it.
 */
public class MeetingCtoModel implements Serializable {

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_LIVE = 1;
    public static final int TYPE_PHONE = 2;

    private final String roomId;
    private final String meetingName;
    private final int type;
    private final boolean containVideo;
    private final boolean hostMode;
    private final boolean applyBiz;
    /**
     * Unlike the fields above, these are mutable: setHost and setMuteAll update them during the
     * meeting.
     */
    private String hostUserId;
    private String hostName;
    private boolean muteAll;

    public MeetingCtoModel(String roomId, String meetingName, int type, boolean containVideo,
                           String hostUserId, boolean hostMode, boolean applyBiz) {
        this.roomId = roomId;
        this.meetingName = meetingName;
        this.type = type;
        this.containVideo = containVideo;
        this.hostUserId = hostUserId;
        this.hostMode = hostMode;
        this.applyBiz = applyBiz;
    }

    /**
     * Every key is optional. A missing roomId gives "", a missing type gives 0 (normal), and
     * missing flags give false. hostName and muteAll are set after construction because the
     * constructor takes neither.
     */
    public static MeetingCtoModel fromJson(JSONObject json) {
        MeetingCtoModel model = new MeetingCtoModel(json.optString("roomId"), json.optString("meetingName"),
                json.optInt("type"), json.optBoolean("containVideo"), json.optString("hostUserId"),
                json.optBoolean("hostMode"), json.optBoolean("applyBiz"));
        model.hostName = json.optString("hostName");
        model.muteAll = json.optBoolean("muteAll");
        return model;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getMeetingName() {
        return meetingName;
    }

    /**
     * Only code 2 counts as phone, so an unknown code such as 5 is neither phone nor live.
     */
    public boolean isPhoneMeeting() {
        return type == TYPE_PHONE;
    }

    public boolean isLiveMeeting() {
        return type == TYPE_LIVE;
    }

    public boolean isContainVideo() {
        return containVideo;
    }

    /**
     * The meeting offers attendees to apply for speaking.
     */
    public boolean containApplyBiz() {
        return applyBiz;
    }

    /**
     * The meeting runs through the room's own host device.
     */
    public boolean isHostMode() {
        return hostMode;
    }

    public String getHostUserId() {
        return hostUserId;
    }

    public String getHostName() {
        return hostName;
    }

    /**
     * Both may be null, as after a host transfer, and then isHost is false for everyone.
     */
    public void setHost(String hostUserId, String hostName) {
        this.hostUserId = hostUserId;
        this.hostName = hostName;
    }

    /**
     * Whether the signed-in user is the host.
     */
    public boolean isHost() {
        // Reads the signed-in user from Me on each call, so the answer follows the current host.
        return isHost(Me.get().getUserId());
    }

    public boolean isHost(String userId) {
        // A null user id is never the host, even when hostUserId is also null.
        return userId != null && userId.equals(hostUserId);
    }

    public boolean isMuteAll() {
        return muteAll;
    }

    public void setMuteAll(boolean muteAll) {
        this.muteAll = muteAll;
    }
}
