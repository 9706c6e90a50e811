package com.zennoria.meeting.app.ui.main.audio.data;

/**
 * An item shown in the audio meeting's list.
 */
public interface DisplayItem {
}
