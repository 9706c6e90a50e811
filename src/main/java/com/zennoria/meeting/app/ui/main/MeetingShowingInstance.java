package com.zennoria.meeting.app.ui.main;

/**
 * What the meeting shows now: who shares a file or the screen, and the live meeting's main
 * speaker. The meeting server's events set it.
 */
public final class MeetingShowingInstance {

    private static final MeetingShowingInstance INSTANCE = new MeetingShowingInstance();

    private String fileSharer;
    private String screenSharer;
    private String mainSpeaker;

    public static MeetingShowingInstance getInstance() {
        return INSTANCE;
    }

    public void setFileSharer(String userId) {
        fileSharer = userId;
    }

    public void setScreenSharer(String userId) {
        screenSharer = userId;
    }

    public void setMainSpeaker(String userId) {
        mainSpeaker = userId;
    }

    public boolean isSharing() {
        return fileSharer != null || screenSharer != null;
    }

    public boolean isMainSpeaker(String userId) {
        return userId != null && userId.equals(mainSpeaker);
    }

    public boolean isSharingFile(String userId) {
        return userId != null && userId.equals(fileSharer);
    }

    public boolean isSharingScreen(String userId) {
        return userId != null && userId.equals(screenSharer);
    }
}
