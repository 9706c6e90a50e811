/*
 * Shows the connected-mic users as a grid of small video windows, resizing the header and the
 * number of grid columns as the list grows or shrinks. A caller must call bind after construction:
 * bind first sizes the header from the available height, then subscribes to the meeting view
 * model. Each new connected-mic list is diffed by ConMikeAdapter and dispatched to
 * ConMikeItemAdapter, the adapter the RecyclerView shows. Both adapters share one userList
 * instance, which the click and drag callbacks read. Tapping a tile selects that user and opens
 * the full video view, and finishing a drag clears the selection and redraws that tile.
 */
package com.zennoria.meeting.app.ui.main.video;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvenix.android.util.display.ScreenUtils;
import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter;
import com.galvonex.logsdk.Logger;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.request.MeetingUserStatusModel;
import com.zennoria.meeting.app.ui.MeetingViewModel;
import com.zennoria.meeting.app.ui.adapter.AbsConMikePayloadsAdapter;
import com.zennoria.meeting.app.ui.adapter.ConMikeAdapter;
import com.zennoria.meeting.app.ui.adapter.MyGridDividerItemDecoration;
import com.zennoria.meeting.sdk.basis.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConMikeHeader extends FrameLayout {

    private static final String TAG = "ConMikeHeader";
    /**
     * Spacing in pixels read from a dimension resource; used as the grid decoration spacing and
     * added to the screen's short side when the tall height is computed.
     */
    private float mainSpace;
    /* 小视频窗口 */

    private ConMikeItemAdapter itemAdapter;

    /**
     * Diffs each incoming connected-mic list and takes rank and user-info updates; its DiffResult
     * is dispatched to itemAdapter rather than shown itself.
     */
    private ConMikeAdapter adapter;
    /**
     * The same instance is handed to both adapters, and the callbacks read it by position and
     * indexOf, so it must stay in step with what itemAdapter displays.
     */
    private List<MeetingUserStatusModel> userList = new ArrayList<>();
    /*计算小视频窗口的全屏高度 小于9个按照小视频窗口计算，》9按照四人位视图区域计算*/
    private int totalHeight;
    /**
     * Header height used for up to 9 users; set by updateAssistHeight.
     */
    private int smallHeight;
    /**
     * Chooses the column rule in updateSpanCountAndLayout; updateAssistHeight sets it to true on
     * every call.
     */
    private boolean useGuestLayout;
    private FullVideoView fullVideoView;
    private FrameLayout rootLayout;
    // 全部视频的布局器
    private GridLayoutManager gridLayoutManager;

    /**
     * Builds only the views and adapters; heights and observers are set up later by bind.
     */
    public ConMikeHeader(@NonNull Context context, FullVideoView fullVideoView) {
        super(context);
        this.fullVideoView = fullVideoView;
        init(context);
    }

    /**
     * Ranks and user info go to ConMikeAdapter, the host-talk flag goes to itemAdapter, and the
     * connected-mic list drives diffing and layout, all tied to the owner's lifecycle.
     */
    private void observeViewModel(MeetingViewModel viewModel, LifecycleOwner owner) {
        viewModel.getMeetingLiveData().getRankMapLiveData().observe(owner, new Observer<Map<String, Integer>>() {
            @Override
            public void onChanged(Map<String, Integer> allRanks) {
                onRankMapChanged(allRanks);
            }

            public void onRankMapChanged(Map<String, Integer> allRanks) {
                adapter.updateRanks(allRanks);
            }
        });
        viewModel.getMeetingLiveData().getUserInfoMapLiveData().observe(owner, new Observer<Map<String, UserInfo>>() {
            @Override
            public void onChanged(Map<String, UserInfo> userInfoMap) {
                updateInfoMap(userInfoMap);
            }

            public void updateInfoMap(Map<String, UserInfo> userInfoMap) {
                adapter.updateUserInfoMap(userInfoMap);
            }
        });

        viewModel.getMeetingLiveData().getHostHasTalkLiveData().observe(owner, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean hostHasTalk) {
                onFlagChanged(hostHasTalk);
            }

            public void onFlagChanged(Boolean hostHasTalk) {
                itemAdapter.setHostHasTalk(hostHasTalk);
            }

        });

        viewModel.getMeetingLiveData().getConMikeListLiveData().observe(owner, new Observer<List<MeetingUserStatusModel>>() {
            @Override
            public void onChanged(@Nullable List<MeetingUserStatusModel> conMikeList) {
                onConMikeChanged(conMikeList);
            }

            public void onConMikeChanged(@Nullable List<MeetingUserStatusModel> conMikeList) {
                Logger.d(TAG, "onChanged: conMike changed");
                // The diff result is dispatched in both branches below, so itemAdapter always
                // receives the insert, remove and change events for the new list.
                DiffUtil.DiffResult diffResult = adapter.updateData(conMikeList);
                // adapter.size() is read after updateData, so the grid is sized for the new count.
                if (updateSpanCountAndLayout(adapter.size())) {
                    // span 变化此时说明高度发生变化全部更新Item
                    diffResult.dispatchUpdatesTo(itemAdapter);
                    // A column change gives tiles the new width set through setItemWidth, so every
                    // item is rebound, not only the diffed ones.
                    itemAdapter.refreshAllItems();
                } else {
                    // 高度未发生变化此时只局部更新Item
                    diffResult.dispatchUpdatesTo(itemAdapter);
                }
            }

        });

        itemAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                super.onItemClick(view, holder, position);
                // The position indexes userList directly, the same list itemAdapter was built
                // with.
                MeetingUserStatusModel userStatusModel = userList.get(position);
                viewModel.setSelectedUid(userStatusModel.getUid());
                fullVideoView.showFullVideo(userStatusModel, view);
            }
        });
        fullVideoView.setOnDragListener(new FullVideoView.DragListener() {
            @Override
            public void onDragFinished(MeetingUserStatusModel model) {
                viewModel.setSelectedUid(null);
                // 更新选中状态
                int i = userList.indexOf(model);
                if (i >= 0) {
                    // Rebinds the tile with the camera payload instead of a full rebind; a model
                    // no longer in the list (index -1) is skipped.
                    itemAdapter.notifyItemChanged(i, AbsConMikePayloadsAdapter.createPayload("PAYLOAD_CAMERA"));
                }
            }

            @Override
            public View getItemView(MeetingUserStatusModel model) {
                int i = userList.indexOf(model);
                if (i >= 0) {
                    // findViewByPosition returns null when no view is laid out at that position,
                    // and a model missing from the list also yields null.
                    return gridLayoutManager.findViewByPosition(i);
                }
                return null;
            }
        });
    }

    private void init(Context context) {
        // Inflates into this FrameLayout itself, so the root and RecyclerView ids below are looked
        // up inside it.
        View.inflate(context, R.layout.meeting_main_header, this);
        rootLayout = findViewById(R.id.meeting_ly_main_header_root);
        mainSpace = getResources().getDimension(R.dimen.meeting_main_space);
        Logger.d(TAG, "init: " + mainSpace);
        RecyclerView rvConMike = findViewById(R.id.meeting_app_main_header_rv);
        itemAdapter = new ConMikeItemAdapter(context, userList);
        adapter = new ConMikeAdapter(itemAdapter, userList);
        // Starts with one column; updateSpanCountAndLayout changes the span as the user count
        // changes.
        gridLayoutManager = new GridLayoutManager(context, 1);

        MyGridDividerItemDecoration decoration = new MyGridDividerItemDecoration((int) mainSpace, 0,
                (int) mainSpace, 0, 1);
        decoration.setGridLayoutManager(gridLayoutManager);
        rvConMike.addItemDecoration(decoration);
        rvConMike.setLayoutManager(gridLayoutManager);
        rvConMike.setAdapter(itemAdapter);
        // 禁用 item 动画
        rvConMike.setItemAnimator(null);
    }

    // 计算视频窗口高度
    private void updateAssistHeight(int maxHeight) {
        // 设置高度
        int maxWidth = Math.min(ScreenUtils.getDisplayMetrics().widthPixels, ScreenUtils.getDisplayMetrics().heightPixels);
        // Worked example with short side 1080 and mainSpace 10: smallH is 1090 and shouldHeight is
        // (int)(1090*4/3) = 1453.
        float smallH = maxWidth + mainSpace;
        float shouldHeight = (int) (smallH * 4 / 3f);
        useGuestLayout = true;
        // The guest top margin plus one fifth of the short side minus the horizontal spacing; for
        // example, a 40 margin and 80 spacing give 40 + 200 = 240.
        float guestTopHeight = getResources().getDimension(R.dimen.meeting_video_guest_top_margin)
                + (maxWidth - getResources().getDimension(R.dimen.meeting_horizontal_all_space)) / 5f;
        Logger.d(TAG, "assistHeight: guestFirstItemHeight= " + guestTopHeight + " |longHeight = " + shouldHeight);
        // With the numbers above, maxHeight 1200 is below 1320, so smallHeight is 1080 and
        // totalHeight is 1453. With 1500, smallHeight is 1260 and totalHeight stays 1453, because
        // 1500 is not above 1693. With 2000, both are 1760.
        if (maxHeight < maxWidth + guestTopHeight) {
            Logger.d(TAG, "assistHeight: <");
            smallHeight = maxWidth;
            totalHeight = (int) shouldHeight;
        } else {
            smallHeight = (int) (maxHeight - guestTopHeight);
            if (maxHeight > guestTopHeight + shouldHeight) {
                Logger.d(TAG, "assistHeight: >");
                this.totalHeight = smallHeight;
            } else {
                Logger.d(TAG, "assistHeight: < >");
                this.totalHeight = (int) shouldHeight;
            }
        }
        Logger.d(TAG, "assistHeight: max = " + maxHeight + " |smallHeight = " + smallHeight +
                " |totalHeight = " + totalHeight);
        ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
        // The header starts at smallHeight; updateSpanCountAndLayout may later switch it to
        // totalHeight.
        params.height = smallHeight;
        rootLayout.setLayoutParams(params);
        // Hidden while there are no users, so an empty header takes no space.
        if (adapter.size() == 0) {
            rootLayout.setVisibility(GONE);
        } else {
            rootLayout.setVisibility(VISIBLE);
        }
    }


    /**
     * Returns true only when the column count changes. A height change alone returns false: going
     * from 9 to 10 users in the guest layout switches to totalHeight but stays at 3 columns.
     */
    private boolean updateSpanCountAndLayout(int size) {
        Logger.d(TAG, "updateSpanCountAndLayout: " + size);
        if (size == 0) {
            rootLayout.setVisibility(GONE);
            return false;
        } else {
            rootLayout.setVisibility(VISIBLE);
        }
        // More than 9 users use totalHeight; 1 to 9 use smallHeight.
        int height = size > 9 ? totalHeight : smallHeight;
        ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
        // Layout params are reset only when the height differs, since setLayoutParams requests a
        // new layout.
        if (params.height != height) {
            params.height = height;
            rootLayout.setLayoutParams(params);
        }
        Logger.d(TAG, "updateSpanCountAndLayout: " + params.height);
        int width;
        int spanCount;
        // Guest layout: 1 user fills the screen width, 2 to 4 users use 2 columns, and 5 or more
        // use 3. For example, a 1080-pixel screen with 5 users gives 3 columns of 360 pixels.
        if (useGuestLayout) {
            if (size > 1) {
                if (size <= 4) {
                    spanCount = 2;
                    width = ScreenUtils.getDisplayMetrics().widthPixels / spanCount;
                } else {
                    spanCount = 3;
                    width = ScreenUtils.getDisplayMetrics().widthPixels / spanCount;
                }
            } else {
                spanCount = 1;
                width = ScreenUtils.getDisplayMetrics().widthPixels;
            }
        } else {
            // Same rule, except that 10 or more users get 4 columns.
            if (size > 1) {
                if (size <= 4) {
                    spanCount = 2;
                    width = ScreenUtils.getDisplayMetrics().widthPixels / spanCount;
                } else if (size <= 9) {
                    spanCount = 3;
                    width = ScreenUtils.getDisplayMetrics().widthPixels / spanCount;
                } else {
                    spanCount = 4;
                    width = ScreenUtils.getDisplayMetrics().widthPixels / spanCount;
                }
            } else {
                spanCount = 1;
                width = ScreenUtils.getDisplayMetrics().widthPixels;
            }
        }
        // The width is given to itemAdapter before the span changes, so tiles rebound after the
        // change use it; when the span is unchanged, neither is touched.
        if (gridLayoutManager.getSpanCount() != spanCount) {
            itemAdapter.setItemWidth(width);
            gridLayoutManager.setSpanCount(spanCount);
            return true;
        } else {
            return false;
        }
    }


    /**
     * Heights are computed before observing, so the first connected-mic update, which LiveData may
     * deliver once the owner is active, is laid out with smallHeight and totalHeight already set.
     */
    public void bind(MeetingViewModel viewModel, LifecycleOwner owner,
                                 int fullAssistViewHeight) {
        updateAssistHeight(fullAssistViewHeight);
        observeViewModel(viewModel, owner);
    }
}
