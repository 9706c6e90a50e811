/*
 * Builds attendee rows in three ways: fromJson reads one entry of a server list, generate makes a
 * row for a user known only by id, and copy clones a row with new speech, mike and location
 * states. Rows carry no other behaviour beyond getters and one setter. Identity rests only on
 * userId, so a copied row with changed states still equals the row it came from, and two rows
 * whose ids are both null are also equal.
 */
package com.zennoria.meeting.call.request;

import com.dornemex.eas.eclite.model.PersonDetail;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One attendee and the state of their mike, camera and speech. Attendees are equal by user id.
 */
public class MeetingUserStatusModel implements Serializable, Cloneable {

    /**
     * The only field that equals and hashCode read.
     */
    private String userId;
    private String personName;
    private String personAvatar;
    private String personCompanyName;
    private boolean applyMike;
    private boolean conMike;
    private boolean hadAudio;
    private boolean hadVideo;
    /**
     * isMute, baleMike and gpsStatus have no setters, so after construction copy() is the only way
     * to get a row with other values.
     */
    private int isMute;
    private int baleMike;
    private int gpsStatus;
    private long joinTime;

    /**
     * Keys missing from the JSON leave their defaults: "" for strings, false for flags, 0 for the
     * numbers. For example, an entry with only a userId makes a row with joinTime 0.
     */
    public static MeetingUserStatusModel fromJson(JSONObject json) {
        MeetingUserStatusModel model = new MeetingUserStatusModel();
        model.userId = json.optString("userId");
        model.personName = json.optString("personName");
        model.personAvatar = json.optString("personAvatar");
        model.personCompanyName = json.optString("personCompanyName");
        model.applyMike = json.optBoolean("applyMike");
        model.conMike = json.optBoolean("conMike");
        model.hadAudio = json.optBoolean("hadAudio");
        model.hadVideo = json.optBoolean("hadVideo");
        model.isMute = json.optInt("isMute");
        model.baleMike = json.optInt("baleMike");
        model.gpsStatus = json.optInt("gpsStatus");
        model.joinTime = json.optLong("joinTime");
        return model;
    }

    /**
     * A row for a user known only by id, with the person's details when they are known.
     */
    public static MeetingUserStatusModel generate(String userId, PersonDetail person) {
        // Only the id and the three person fields are set, so every flag stays false and every
        // number stays 0, joinTime included.
        MeetingUserStatusModel model = new MeetingUserStatusModel();
        model.userId = userId;
        if (person != null) {
            model.personName = person.getName();
            model.personAvatar = person.getPhotoUrl();
            model.personCompanyName = person.getCompanyName();
        }
        return model;
    }

    /**
     * A new row with the given speech, mike and location states.
     */
    public MeetingUserStatusModel copy(int gpsStatus, int baleMike, int isMute) {
        // The clone is shallow, but every field is a primitive or a String. Setting the three ints
        // on it therefore leaves this row unchanged.
        MeetingUserStatusModel model = clone();
        model.gpsStatus = gpsStatus;
        model.baleMike = baleMike;
        model.isMute = isMute;
        return model;
    }

    /**
     * Object.clone copies every field because the class implements Cloneable. The catch exists
     * only because the checked exception must be handled.
     */
    @Override
    public MeetingUserStatusModel clone() {
        try {
            return (MeetingUserStatusModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Never null: "" when the name is not known.
     */
    public String getPersonName() {
        return personName == null ? "" : personName;
    }

    public String getPersonAvatar() {
        return personAvatar;
    }

    public String getPersonCompanyName() {
        return personCompanyName;
    }

    public boolean isApplyMike() {
        return applyMike;
    }

    public void setApplyMike(boolean applyMike) {
        this.applyMike = applyMike;
    }

    public boolean isConMike() {
        return conMike;
    }

    public boolean isHadAudio() {
        return hadAudio;
    }

    public boolean isHadVideo() {
        return hadVideo;
    }

    public int getIsMute() {
        return isMute;
    }

    public int getBaleMike() {
        return baleMike;
    }

    public int getGpsStatus() {
        return gpsStatus;
    }

    public long getJoinTime() {
        return joinTime;
    }

    @Override
    public boolean equals(Object o) {
        // For example, two rows for "u1" with different mute states are equal, so a HashSet keeps
        // only one of them.
        return o instanceof MeetingUserStatusModel && String.valueOf(userId).equals(String.valueOf(((MeetingUserStatusModel) o).userId));
    }

    @Override
    public int hashCode() {
        // Hashes the same String.valueOf(userId) that equals compares, so equal rows always hash
        // alike.
        return String.valueOf(userId).hashCode();
    }
}
