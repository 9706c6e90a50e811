package com.zennoria.meeting.call.request;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of attendees; the list is never null.
 */
public class MeetingUserStatusListModel {

    private final List<MeetingUserStatusModel> list = new ArrayList<>();

    public List<MeetingUserStatusModel> getList() {
        return list;
    }
}
