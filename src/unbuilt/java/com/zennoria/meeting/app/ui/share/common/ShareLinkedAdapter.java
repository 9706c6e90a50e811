/*
 * Binds each user in the list to the meeting_item_share_linked row layout. The base
 * AbsConMikePayloadsAdapter does the shared binding in convert and finds the row's child views
 * through the id getters overridden here. This class adds the user's name and loads each avatar
 * with a rectangular placeholder drawable.
 */
package com.zennoria.meeting.app.ui.share.common;

import android.content.Context;
import android.widget.ImageView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.galvonex.logsdk.Logger;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.request.MeetingUserStatusModel;
import com.zennoria.meeting.app.ui.adapter.AbsConMikePayloadsAdapter;

import java.util.List;

/**
 * Description：分享和连麦需要显示的列表
 */
public class ShareLinkedAdapter extends AbsConMikePayloadsAdapter {
    private static final String TAG = "ShareLinkedAdapter";

    public ShareLinkedAdapter(Context context, List<MeetingUserStatusModel> userList) {
        super(context, R.layout.meeting_item_share_linked, userList);
    }

    @Override
    protected void convert(ViewHolder holder, MeetingUserStatusModel userStatusModel, int position) {
        // The base binding runs first, then the name text is set on top of it.
        super.convert(holder, userStatusModel, position);
        Logger.d(TAG, "convert: " + position);
        holder.setText(R.id.meeting_item_share_linked_name, userStatusModel.getPersonName());
    }

    @Override
    protected void loadAvatar(ImageView imageView, String avatar) {
        ImageLoaderUtils.loadImage(getContext(), avatar, imageView, R.drawable.meeting_rect_avatar);
    }

    @Override
    protected int getVvcViewId() {
        return R.id.meeting_item_share_linked_vvc;
    }

    @Override
    protected int getMvvViewId() {
        return R.id.meeting_item_share_linked_mvv;
    }

    @Override
    protected int getNoneViewId() {
        return 0;
    }

    @Override
    protected int getAvatarViewId() {
        return R.id.meeting_item_share_linked_avatar;
    }

    @Override
    protected int getCallingViewId() {
        return R.id.meeting_item_share_linked_calling;
    }

}
