package com.galvonex.meeting.common.activity;

/**
 * Marks the screens that show a running meeting.
 */
public interface IMeetingActivity {
}
