/*
 * Gathers every live value that MeetingViewModel sets and the meeting screen observes, so one
 * object carries all screen state. Each holder is final and created with the object, so observers
 * can subscribe to a getter's result at any time and keep receiving later values. Alert, ShowType
 * and ActivityResult are the immutable values sent through three of the holders, and a new value
 * replaces the one before it.
 */
package com.zennoria.meeting.call.ui;

import android.content.Intent;
import android.content.res.Configuration;

import com.galvonex.livedata.ThreadMutableLiveData;

/**
 * What the meeting screen shows and what it has been told, as live data.
 */
public class MeetingLiveData {

    /**
     * MeetingViewModel.close and the end of the meeting session both set this to true.
     */
    private final ThreadMutableLiveData<Boolean> finishLiveData = new ThreadMutableLiveData<>();
    /**
     * MeetingViewModel.start sets this to the error message when the join fails.
     */
    private final ThreadMutableLiveData<String> finishDialogLiveData = new ThreadMutableLiveData<>();
    private final ThreadMutableLiveData<String> toastLiveData = new ThreadMutableLiveData<>();
    /**
     * True while the join request in MeetingViewModel.start is pending. It is set back to false on
     * success and on failure alike.
     */
    private final ThreadMutableLiveData<Boolean> delayLoadingLiveData = new ThreadMutableLiveData<>();
    private final ThreadMutableLiveData<Alert> alertLiveData = new ThreadMutableLiveData<>();
    private final ThreadMutableLiveData<ShowType> showTypeLiveData = new ThreadMutableLiveData<>();
    /**
     * handleBackPressed sets 8 or 6 here, and ApplyController reacts only to 2.
     */
    private final ThreadMutableLiveData<Integer> hostTipLiveData = new ThreadMutableLiveData<>();
    /**
     * Only MeetingViewModel.rejoin sets this: 1 before its request, then 0 or 2 by the outcome.
     */
    private final ThreadMutableLiveData<Integer> callingStateLiveData = new ThreadMutableLiveData<>();
    /**
     * Set to true only after a successful join in start. Nothing in this class sets it to false.
     */
    private final ThreadMutableLiveData<Boolean> connectedLiveData = new ThreadMutableLiveData<>();
    private final ThreadMutableLiveData<Integer> keyboardHeightLiveData = new ThreadMutableLiveData<>();
    private final ThreadMutableLiveData<Configuration> configurationLiveData = new ThreadMutableLiveData<>();
    /**
     * Each result the activity forwards becomes one ActivityResult. An observer that subscribes
     * later sees only the latest one.
     */
    private final ThreadMutableLiveData<ActivityResult> activityResultLiveData = new ThreadMutableLiveData<>();

    public ThreadMutableLiveData<Boolean> getFinishLiveData() {
        return finishLiveData;
    }

    /**
     * The title of the dialog after which the screen closes.
     */
    public ThreadMutableLiveData<String> getFinishDialogLiveData() {
        return finishDialogLiveData;
    }

    public ThreadMutableLiveData<String> getToastLiveData() {
        return toastLiveData;
    }

    public ThreadMutableLiveData<Boolean> getDelayLoadingLiveData() {
        return delayLoadingLiveData;
    }

    public ThreadMutableLiveData<Alert> getAlertLiveData() {
        return alertLiveData;
    }

    public ThreadMutableLiveData<ShowType> getShowTypeLiveData() {
        return showTypeLiveData;
    }

    /**
     * 1 the host left, 2 the host approved my request to speak, 3 the host invites me to speak,
     * 4 and 7 ending the meeting, 5 linking to the group failed, 6 leaving, 8 the host leaving.
     */
    public ThreadMutableLiveData<Integer> getHostTipLiveData() {
        return hostTipLiveData;
    }

    /**
     * 0 no phone call, 1 a phone call is going on, 2 the call ended and the meeting can be rejoined.
     */
    public ThreadMutableLiveData<Integer> getCallingStateLiveData() {
        return callingStateLiveData;
    }

    public ThreadMutableLiveData<Boolean> getConnectedLiveData() {
        return connectedLiveData;
    }

    public ThreadMutableLiveData<Integer> getKeyboardHeightLiveData() {
        return keyboardHeightLiveData;
    }

    public ThreadMutableLiveData<Configuration> getConfigurationLiveData() {
        return configurationLiveData;
    }

    public ThreadMutableLiveData<ActivityResult> getActivityResultLiveData() {
        return activityResultLiveData;
    }

    public static class Alert {
        private final String title;
        private final String msg;
        private final int sureText;
        private final boolean exitOnSure;
        private final boolean disableBack;

        /**
         * Every field is final and there are no setters, so an Alert cannot change once it has
         * been posted.
         */
        public Alert(String title, String msg, int sureText, boolean exitOnSure, boolean disableBack) {
            this.title = title;
            this.msg = msg;
            this.sureText = sureText;
            this.exitOnSure = exitOnSure;
            this.disableBack = disableBack;
        }

        public String getTitle() {
            return title;
        }

        public String getMsg() {
            return msg;
        }

        public int getSureText() {
            return sureText;
        }

        public boolean isExitOnSure() {
            return exitOnSure;
        }

        public boolean isDisableBack() {
            return disableBack;
        }
    }

    /**
     * What fills the screen: the meeting itself, a shared file (by its sharer, at a page) or a
     * shared screen (by its sharer), in portrait or landscape.
     */
    public static class ShowType {
        private final boolean main;
        private final boolean file;
        private final boolean screen;
        private final boolean portrait;
        private final String fileModel;
        private final int index;
        private final String shareScreenModel;

        /**
         * Private, so only the three factories below can build one. Each factory sets exactly one
         * of main, file and screen to true.
         */
        private ShowType(boolean main, boolean file, boolean screen, boolean portrait, String fileModel, int index,
                         String shareScreenModel) {
            this.main = main;
            this.file = file;
            this.screen = screen;
            this.portrait = portrait;
            this.fileModel = fileModel;
            this.index = index;
            this.shareScreenModel = shareScreenModel;
        }

        public static ShowType main(boolean portrait) {
            // No sharer on either side and index 0.
            return new ShowType(true, false, false, portrait, null, 0, null);
        }

        public static ShowType file(String fileSharer, int index, boolean portrait) {
            // The sharer is stored in fileModel and read back with getFileModel. The share-screen
            // field stays null.
            return new ShowType(false, true, false, portrait, fileSharer, index, null);
        }

        public static ShowType screen(String screenSharer, boolean portrait) {
            // The sharer is stored in shareScreenModel and read back with getShareScreenModel. The
            // file fields stay null and 0.
            return new ShowType(false, false, true, portrait, null, 0, screenSharer);
        }

        public boolean isMain() {
            return main;
        }

        public boolean isFile() {
            return file;
        }

        public boolean isScreen() {
            return screen;
        }

        public boolean isPortrait() {
            return portrait;
        }

        public String getFileModel() {
            return fileModel;
        }

        public int getIndex() {
            return index;
        }

        public String getShareScreenModel() {
            return shareScreenModel;
        }
    }

    /**
     * Public final fields with no getters. data is the Intent the activity received, and that
     * Intent can be null.
     */
    public static class ActivityResult {
        public final int requestCode;
        public final int resultCode;
        public final Intent data;

        public ActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }
}
