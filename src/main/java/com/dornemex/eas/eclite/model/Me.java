package com.dornemex.eas.eclite.model;

/**
 * The signed-in user. Whoever signs in fills it.
 */
public class Me {

    private static final Me INSTANCE = new Me();

    private String currentCompanyName;

    public static Me get() {
        return INSTANCE;
    }

    public String getCurrentCompanyName() {
        return currentCompanyName;
    }

    public void setCurrentCompanyName(String currentCompanyName) {
        this.currentCompanyName = currentCompanyName;
    }
}
