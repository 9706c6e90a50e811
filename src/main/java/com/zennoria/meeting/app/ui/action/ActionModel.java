package com.zennoria.meeting.app.ui.action;

/**
 * One row of an action list: its text, its icon and the action's type code.
 */
public class ActionModel {

    private final int textRes;
    private final int iconRes;
    private final int type;

    private ActionModel(int textRes, int iconRes, int type) {
        this.textRes = textRes;
        this.iconRes = iconRes;
        this.type = type;
    }

    public static ActionModel newIconModel(int textRes, int iconRes, int type) {
        return new ActionModel(textRes, iconRes, type);
    }

    public int getTextRes() {
        return textRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getType() {
        return type;
    }
}
