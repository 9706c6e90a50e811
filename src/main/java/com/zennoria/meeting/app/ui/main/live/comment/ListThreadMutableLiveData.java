/*
 * A ThreadMutableLiveData of T that holds two private lists of T, both created empty.
 */
package com.zennoria.meeting.app.ui.main.live.comment;

import com.galvonex.livedata.ThreadMutableLiveData;

import java.util.ArrayList;
import java.util.List;

public final class ListThreadMutableLiveData<T> extends ThreadMutableLiveData<T> {
    private final List<T> list = new ArrayList<>();
    private final List<T> backupList = new ArrayList<>();


}
