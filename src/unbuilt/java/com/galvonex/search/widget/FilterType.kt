/*
 * Implements the condition chips of a search filter bar as a closed set of filter kinds that share
 * one view layout. Each kind inflates its chip into a parent in attachView, opens its own picker
 * or toggles on tap, and stores the choice in private fields. It then reports the choice through
 * its own typed callback and the shared selectionListener, and repaints the chip with
 * updateConditionView. isSelected reads the stored fields, and reset clears them and restores the
 * default label. attachView has to run before reset, because each binding is lateinit and is only
 * assigned there.
 */
package com.galvonex.search.widget

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.melvenix.android.util.DateRangeFormatter
import com.galvonex.android.service.base.ServiceLocator
import com.galvonex.biz.search.SearchResources.DrawableRes
import com.galvonex.biz.search.SearchResources.StringRes
import com.galvonex.biz.search.databinding.ViewConditionItemBinding
import com.galvonex.common.util.ActivityHelper
import com.galvonex.config.AppConstants
import com.galvonex.func.calendar.RangeCalendarBottomSheet
import com.galvonex.router.Router
import com.galvonex.search.file.SearchFilterDialog
import com.galvonex.service.ISelectorService
import com.galvonex.ui.action.ActionItem
import com.galvonex.ui.action.CommActionBottomDialog

sealed class FilterType {

    /**
     * Shared hook fired after every completed selection, defaulting to a no-op. The Boolean is a
     * fixed value per kind, not the chip's state: the toggle chips and FileExtFilter pass true,
     * and the other kinds pass false.
     */
    var selectionListener: (selected: Boolean) -> Unit = { }

    /**
     * Inflates with attachToRoot true, so each call appends a chip to parent and rebinds binding
     * to the newest one.
     */
    abstract fun attachView(activity: FragmentActivity, parent: ViewGroup)

    /**
     * Derived from the kind's stored choice, not from the chip's visual state.
     */
    abstract fun isSelected(): Boolean

    abstract fun reset()

    /**
     * Swaps the background drawable and sets the isSelected flag on both text and icon. State-list
     * resources on those views can then show their highlighted variant.
     */
    fun updateConditionView(binding: ViewConditionItemBinding, selected: Boolean) {
        if (selected) {
            binding.conditionLayout.setBackgroundResource(DrawableRes.filter_btn_selected_bg)
            binding.conditionText.isSelected = true
            binding.conditionIcon.isSelected = true
        } else {
            binding.conditionLayout.setBackgroundResource(DrawableRes.filter_btn_normal_bg)
            binding.conditionText.isSelected = false
            binding.conditionIcon.isSelected = false
        }
    }

    /**
     * 是否仅我@
     */
    open class AtMeFilter(val callback: (atMe: Boolean) -> Unit) : FilterType() {
        /**
         * Assigned only in attachView, so calling reset earlier throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var binding: ViewConditionItemBinding
        /**
         * Open so that subclasses can swap the label. It is read at each use, so attachView, the
         * click handler and reset all show the subclass text.
         */
        open val labelResId: Int = StringRes.search_filter_at_me
        private var selected: Boolean = false
        override fun attachView(activity: FragmentActivity, parent: ViewGroup) {
            binding = ViewConditionItemBinding.inflate(
                LayoutInflater.from(activity), parent, true
            )

            // The icon is hidden for these toggle chips, while the other kinds leave it visible.
            binding.conditionIcon.visibility = View.GONE
            binding.conditionText.setText(labelResId)
            binding.conditionLayout.setOnClickListener {
                binding.conditionText.setText(labelResId)

                // Each tap flips the flag, so taps alternate between true and false. The callback
                // gets the new value, while selectionListener always gets true, even when the tap
                // turns the filter off.
                selected = !selected
                callback(selected)

                selectionListener(true)
                updateConditionView(binding, selected)
            }
        }

        override fun isSelected(): Boolean {
            return selected
        }

        /**
         * Only clears the flag and repaints; the callback is not told, so the owner must drop the
         * condition itself.
         */
        override fun reset() {
            selected = false
            binding.conditionText.setText(labelResId)
            updateConditionView(binding, false)
        }

    }

    /**
     * 是否仅@所有人
     */
    class AtAllFilter(callback: (atMe: Boolean) -> Unit) : AtMeFilter(callback) {
        /**
         * Changes only the label; the toggle behaviour and the Boolean callback come from
         * AtMeFilter.
         */
        override val labelResId: Int
            get() = StringRes.search_filter_at_all
    }

    /**
     * 是否仅机器人消息
     */
    class RobotMsgFilter(callback: (robotMsg: Boolean) -> Unit) : AtMeFilter(callback) {
        /**
         * Likewise a relabelled toggle that reports its flag through the inherited callback.
         */
        override val labelResId: Int
            get() = StringRes.search_filter_robot_msg
    }

    /**
     * 选择日期的过滤条件
     */
    class SendTimeFilter(
        /**
         * 是否精确到时分秒，否则只精确到天
         */
        private val withTime: Boolean,
        val rangeCallback: (Long, Long) -> Unit
    ) : FilterType() {

        private lateinit var binding: ViewConditionItemBinding
        val labelResId: Int = StringRes.search_filter_send_time
        /**
         * Zero in either bound means no range has been chosen.
         */
        private var startTime = 0L
        private var endTime = 0L
        override fun attachView(activity: FragmentActivity, parent: ViewGroup) {
            binding = ViewConditionItemBinding.inflate(
                LayoutInflater.from(activity), parent, true
            )
            binding.conditionText.setText(labelResId)
            // Hides the soft keyboard, then opens the range calendar seeded with the current
            // bounds, which are 0 and 0 on the first tap. The keyboard is hidden again once show
            // is called.
            binding.conditionLayout.setOnClickListener {
                //隐藏软键盘
                if (ActivityHelper.isAvailable(activity)) {
                    ActivityHelper.hideInput(activity)
                }
                RangeCalendarBottomSheet.newInstance()
                    .setRange(startTime, endTime)
                    .setWithTime(withTime)
                    .setOnRangeSelectedListener { start, end ->
                        binding.conditionText.text = DateRangeFormatter.format(start, end)
                        // Stores the bounds before calling rangeCallback, so the next tap reopens
                        // the calendar on this range.
                        startTime = start
                        endTime = end

                        rangeCallback(startTime, endTime)
                        selectionListener(false)
                        updateConditionView(binding, true)
                    }.show(activity.supportFragmentManager, RangeCalendarBottomSheet.TAG)
                if (ActivityHelper.isAvailable(activity)) {
                    ActivityHelper.hideInput(activity)
                }
            }
        }

        override fun isSelected(): Boolean {
            // Both bounds must be non-zero; a range whose start or end is exactly 0 reads as
            // unselected.
            return startTime != 0L && endTime != 0L
        }

        override fun reset() {
            startTime = 0L
            endTime = 0L
            binding.conditionText.setText(labelResId)
            updateConditionView(binding, false)
        }
    }

    /**
     * 选择部门的过滤条件
     */
    class DepartmentFilter(
        val callback: (id: String) -> Unit
    ) : FilterType() {

        private lateinit var binding: ViewConditionItemBinding
        val labelResId: Int = StringRes.search_filter_department

        /**
         * The empty string stands for no department.
         */
        private var departmentId: String = ""
        override fun attachView(activity: FragmentActivity, parent: ViewGroup) {
            binding = ViewConditionItemBinding.inflate(
                LayoutInflater.from(activity), parent, true
            )
            binding.conditionText.setText(labelResId)
            binding.conditionLayout.setOnClickListener {

                val bundle = Bundle()
                val list = ArrayList<String>()
                // Sends the current id as a one-item list under the whitelist key, or an empty
                // list before any choice is made.
                if (departmentId.isNotEmpty()) list.add(departmentId)
                bundle.putStringArrayList("extra_whitelist_lightapp", list)
                bundle.putBoolean("is_multiple_choice", false)
                Router.open(
                    activity,
                    "cloudhub://department/select",
                    bundle,
                    object : Router.RouterCallback {
                        override fun onResult(resultCode: Int, intent: Intent?) {
                            // Only an OK result that carries an Intent is handled; cancelling
                            // leaves the earlier choice and label as they were.
                            if (resultCode == Activity.RESULT_OK && intent != null) {
                                val name = intent.getStringExtra("department_name")
                                val id = intent.getStringExtra("department_id")
                                // A missing or empty id returns before any state changes. A
                                // missing name, by contrast, would still replace the label with
                                // blank text.
                                if (id.isNullOrEmpty()) return
                                departmentId = id
                                binding.conditionText.text = name
                                callback(departmentId)
                                selectionListener(false)
                                updateConditionView(binding, true)
                            }
                        }
                    })
            }
        }

        override fun isSelected(): Boolean {
            return departmentId.isNotEmpty()
        }

        override fun reset() {
            departmentId = ""
            binding.conditionText.setText(labelResId)
            updateConditionView(binding, false)
        }
    }

    /**
     * 群类型（内部群、外部群）的过滤条件
     */
    class GroupTypeFilter(
        val callback: (type: String) -> Unit
    ) : FilterType() {

        private lateinit var binding: ViewConditionItemBinding

        /**
         * Null means nothing chosen. Picking the first option stores the empty string, which still
         * counts as selected.
         */
        private var groupType: String? = null
        val labelResId: Int = StringRes.search_filter_group_type
        override fun attachView(activity: FragmentActivity, parent: ViewGroup) {
            // The options are built once per attachView, with payloads "", "def" and "ext". The
            // tapped position indexes back into this list to get the label.
            val items = listOf(
                ActionItem(
                    activity.getString(StringRes.search_filter_group_type_all),
                    ""
                ),
                ActionItem(
                    activity.getString(StringRes.search_filter_group_type_inner),
                    "def"
                ),
                ActionItem(
                    activity.getString(StringRes.search_filter_group_type_ext),
                    "ext"
                )
            )
            binding = ViewConditionItemBinding.inflate(
                LayoutInflater.from(activity), parent, true
            )
            binding.conditionText.setText(labelResId)
            binding.conditionLayout.setOnClickListener {
                CommActionBottomDialog.newInstance()
                    .setOnSelectListener { pos, item ->
                        if (item is String) {
                            groupType = item
                            binding.conditionText.text = items[pos].text
                            updateConditionView(binding, true)
                            // groupType was assigned from item on the line above, so the non-null
                            // assertion holds here.
                            callback(groupType!!)

                            selectionListener(false)
                        }
                    }
                    .setTitle(activity.getString(labelResId))
                    .setItems(items)
                    .show(
                        activity.supportFragmentManager,
                        CommActionBottomDialog::class.java.simpleName
                    )
                // The keyboard is hidden right after the sheet is shown.
                if (ActivityHelper.isAvailable(activity)) {
                    ActivityHelper.hideInput(activity)
                }
            }
        }

        override fun isSelected(): Boolean {
            return groupType != null
        }

        override fun reset() {
            groupType = null
            binding.conditionText.setText(labelResId)
            updateConditionView(binding, false)
        }
    }

    /**
     * 文件类型
     */
    class FileExtFilter(
        val callback: (ext: String) -> Unit
    ) : FilterType() {

        private lateinit var binding: ViewConditionItemBinding

        /**
         * Null means nothing chosen; the first option stores the empty string, which counts as
         * selected.
         */
        private var fileExt: String? = null
        val labelResId: Int = StringRes.search_filter_file_ext
        override fun attachView(activity: FragmentActivity, parent: ViewGroup) {
            binding = ViewConditionItemBinding.inflate(
                LayoutInflater.from(activity), parent, true
            )
            binding.conditionText.setText(labelResId)
            binding.conditionLayout.setOnClickListener {
                // Rebuilt on each tap as the six option labels, in display order; these resource
                // ids are also the values the dialog reports back.
                val list = ArrayList<Int>()
                list.add(StringRes.search_filter_file_type_text0)
                list.add(StringRes.search_filter_file_type_text1)
                list.add(StringRes.search_filter_file_type_text2)
                list.add(StringRes.search_filter_file_type_text3)
                list.add(StringRes.search_filter_file_type_text4)
                list.add(StringRes.search_filter_file_type_text5)

                SearchFilterDialog.newInstance()
                    .setOnSelectListener { textId ->
                        when (textId) {
                            StringRes.search_filter_file_type_text0 -> {
                                fileExt = ""
                            }
                            StringRes.search_filter_file_type_text1 -> {
                                fileExt = "ppt,pptx"
                            }
                            StringRes.search_filter_file_type_text2 -> {
                                fileExt = "doc,docx"
                            }
                            StringRes.search_filter_file_type_text3 -> {
                                fileExt = "xls,xlsx"
                            }
                            StringRes.search_filter_file_type_text4 -> {
                                fileExt = "pdf"
                            }
                            StringRes.search_filter_file_type_text5 -> {
                                // The last option stores this marker string, which reaches the
                                // callback unchanged.
                                fileExt = "OTHER#FILE#TPYE"
                            }
                        }
                        // Runs whenever fileExt is non-null. The chip then shows the chosen
                        // option's label instead of the generic one.
                        fileExt?.let {
                            binding.conditionText.setText(textId)
                            callback(it)

                            selectionListener(true)
                            updateConditionView(binding, true)
                        }

                    }
                    .setItems(list)
                    .setTitle(activity.getString(StringRes.search_filter_file_type_title_text))
                    .setBottomSheetBehaviorState(BottomSheetBehavior.STATE_EXPANDED)
                    .show(
                        activity.supportFragmentManager,
                        SearchFilterDialog.TAG
                    )
                //隐藏软键盘
                if (ActivityHelper.isAvailable(activity)) {
                    ActivityHelper.hideInput(activity)
                }
            }
        }

        override fun isSelected(): Boolean {
            // True after any option has been picked, including the empty-string one.
            return fileExt != null
        }

        override fun reset() {
            fileExt = null
            binding.conditionText.setText(labelResId)
            updateConditionView(binding, false)
        }
    }

    /**
     * 发送者
     */
    open class SenderFilter(
        val callback: (senderIds: List<String>) -> Unit
    ) : FilterType() {

        private lateinit var binding: ViewConditionItemBinding

        open val labelResId: Int = StringRes.search_filter_sender
        /**
         * Format string filled with the picked count when more than one person is chosen.
         */
        open val countResId: Int = StringRes.search_filter_sender_num

        /**
         * The ids the callback receives; internal people contribute two entries, as built below.
         */
        val senderIds = mutableListOf<String>()
        /**
         * The people's wbUserIds, handed back to the picker on the next tap as its preselection.
         */
        val wbUserIds = mutableListOf<String>()

        override fun attachView(activity: FragmentActivity, parent: ViewGroup) {
            binding = ViewConditionItemBinding.inflate(
                LayoutInflater.from(activity), parent, true
            )
            binding.conditionText.setText(labelResId)
            binding.conditionLayout.setOnClickListener {
                (ServiceLocator.getInstance().getService(
                    "selector"
                ) as ISelectorService).selectPersons(
                    activity,
                    null,
                    null,
                    wbUserIds,
                    5,
                    true
                ) { persons ->
                    if (persons.isEmpty()) {
                        // An empty pick returns early, so the previous filter and label stay in
                        // place.
                        return@selectPersons
                    }
                    // Both lists are rebuilt from scratch, so the new pick replaces the old one
                    // rather than adding to it.
                    wbUserIds.clear()
                    senderIds.clear()

                    for (person in persons) {
                        if (!TextUtils.isEmpty(person.wbUserId)) {
                            wbUserIds.add(person.wbUserId)
                        }

                        // External people add only their id. Internal people add their id and,
                        // when wbUserId is set, that value with the suffix appended. For example,
                        // an internal person with id "7" and wbUserId "w7" yields "7" and "w7"
                        // plus the suffix, so senderIds can hold more entries than people picked.
                        if (person.isExtPerson) {
                            senderIds.add(person.id)
                        } else {
                            senderIds.add(person.id)
                            if (!TextUtils.isEmpty(person.wbUserId)) {
                                senderIds.add(person.wbUserId + AppConstants.WB_USER_ID_SUFFIX)
                            }
                        }

                    }
                    // The label shows the single person's name, or the count string filled with
                    // the number of people, not the number of ids.
                    if (persons.size == 1) {
                        binding.conditionText.text = persons[0].name
                    } else {
                        binding.conditionText.text = activity.getString(countResId, persons.size)
                    }
                    updateConditionView(binding, true)
                    // Passes the live list, the same object that reset and the next pick clear.
                    callback(senderIds)

                    selectionListener(false)
                }
            }
        }

        override fun isSelected(): Boolean {
            return senderIds.isNotEmpty()
        }

        /**
         * Clears both lists, so the next picker opens with no preselection.
         */
        override fun reset() {
            senderIds.clear()
            wbUserIds.clear()
            binding.conditionText.setText(labelResId)
            updateConditionView(binding, false)
        }
    }

    /**
     * 成员
     */
    class MemberFilter(callback: (senderIds: List<String>) -> Unit) : SenderFilter(callback) {
        /**
         * Swaps only the two label resources; selection and id building are inherited from
         * SenderFilter.
         */
        override val labelResId: Int = StringRes.search_filter_member
        override val countResId: Int = StringRes.search_filter_member_num
    }

    /**
     * 所属工作群
     */
    class GroupFilter(
        val callback: (groupIds: List<String>) -> Unit
    ) : FilterType() {

        private lateinit var binding: ViewConditionItemBinding
        val labelResId: Int = StringRes.search_filter_group
        /**
         * Format string filled with the group count when more than one group is chosen.
         */
        val countResId: Int = StringRes.search_filter_group_num

        val groupIds = mutableListOf<String>()
        override fun attachView(activity: FragmentActivity, parent: ViewGroup) {
            binding = ViewConditionItemBinding.inflate(
                LayoutInflater.from(activity), parent, true
            )
            binding.conditionText.setText(labelResId)
            binding.conditionLayout.setOnClickListener {
                (ServiceLocator.getInstance().getService(
                    "selector"
                ) as ISelectorService).selectGroup(
                    activity, 5, true
                ) { groups ->
                    if (groups.isEmpty()) {
                        // An empty pick returns early and keeps the earlier selection.
                        return@selectGroup
                    }
                    groupIds.clear()
                    // Replaces the previous ids with those of the new pick, in the picker's order.
                    groupIds.addAll(groups.map { it.id })

                    if (groups.size == 1) {
                        binding.conditionText.text = groups[0].name
                    } else {
                        binding.conditionText.text = activity.getString(countResId, groups.size)
                    }

                    // Passes the live list, which reset later clears in place.
                    callback(groupIds)

                    selectionListener(false)
                    updateConditionView(binding, true)
                }
            }
        }

        override fun isSelected(): Boolean {
            return groupIds.isNotEmpty()
        }

        override fun reset() {
            groupIds.clear()
            binding.conditionText.setText(labelResId)
            updateConditionView(binding, false)
        }
    }

    /**
     * Yields the subclass name after a fixed prefix, such as "FilterType.GroupFilter".
     */
    override fun toString(): String {
        return "FilterType." + javaClass.simpleName
    }
}
