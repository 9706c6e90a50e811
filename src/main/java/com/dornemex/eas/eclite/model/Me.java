package com.dornemex.eas.eclite.model;

/**
 * The signed-in user. Sign-in is not part of this program: whoever signs the user in fills it.
 */
public final class Me {

    private static final Me INSTANCE = new Me();

    private String userId;
    private String currentCompanyName;

    private Me() {
    }

    public static Me get() {
        return INSTANCE;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCurrentCompanyName() {
        return currentCompanyName;
    }

    public void setCurrentCompanyName(String currentCompanyName) {
        this.currentCompanyName = currentCompanyName;
    }
}
