/*
 * Searches the persons holding one job title by keyword, page by page, and publishes the growing
 * list as a PersonsState through LiveData. startNewSearch replaces the job, the word and the page,
 * and it publishes an empty state. searchDebounced then runs search after a 400 ms pause. Search
 * sends a request for the current page. On success it appends rows to the earlier pages, replaces
 * the adapter's children and advances the page counter. selectedPersons decides which rows start
 * checked.
 */
package com.galvonex.contact.jobtitle

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melvenix.android.util.ToastUtil
import com.dornemex.eas.eclite.model.PersonDetail
import com.galvonex.base.AppContextHolder
import com.galvonex.contact.item.DefaultListAdapter
import com.galvonex.contact.item.LoadMoreItem
import com.galvonex.contact.item.PersonItem
import com.galvonex.contact.item.PersonsState
import com.galvonex.contact.item.TreeItem
import com.galvonex.contact.jobtitle.entity.JobOrgPersonsResult
import com.galvonex.contact.jobtitle.entity.JobTitleEntity
import com.galvonex.contact.jobtitle.reqeust.SearchJobPersonWithWordRequest
import com.galvonex.networksdk.exception.NetworkException
import com.galvonex.networksdk.network.NetManager
import com.galvonex.networksdk.network.Response
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class JobTitleSearchPersonsViewModel : ViewModel() {

    /**
     * 选择的人员
     */
    val selectedPersons = mutableSetOf<PersonDetail>()

    /**
     * 列表数据源
     */
    val listAdapter: TreeItem<*> = DefaultListAdapter()

    /**
     * 人员状态
     */
    val personsState = MutableLiveData<PersonsState>()

    //region 查询角色人员所需参数
    /**
     * 当前角色id
     */
    private var jobId: String = ""

    /**
     * 当前角色名
     */
    private var jobName: String = ""

    /**
     * 查询页码
     */
    private var page: Int = 1

    /**
     * 是否已经加载
     */
    private var pageLoaded = false

    /**
     * 当前搜索词
     */
    private var searchWord = ""
    //endregion

    /**
     * 延迟查询任务
     */
    private var debounceJob: Job? = null

    /**
     * 开始新搜索
     * @param job 参数
     */
    fun startNewSearch(job: JobTitleEntity, searchWord: String) {
        // Cancelling first stops a pending debounced search from firing once the parameters below
        // are replaced.
        debounceJob?.cancel()
        jobId = job.jobId
        jobName = job.jobName
        this.searchWord = searchWord
        page = 1
        pageLoaded = false
        personsState.value = PersonsState()
    }

    /**
     * 延迟查询
     */
    fun searchDebounced() {
        debounceJob?.cancel()
        debounceJob = viewModelScope.launch {
            // Each call restarts this wait, so a burst of calls ends in one search, 400 ms after
            // the last call.
            delay(400)
            search()
        }
    }

    /**
     * 搜索人员
     */
    private fun search() {
        // On later pages the previous items are copied and a trailing LoadMoreItem, added when the
        // prior page had more, is dropped. Page 1 starts empty.
        val listData: MutableList<Any> = if (page > 1) personsState.value?.items?.toMutableList()?.also { if (it.lastOrNull() is LoadMoreItem) it.removeLast() }
                ?: mutableListOf() else mutableListOf()
        val request = SearchJobPersonWithWordRequest(listener = object : Response.ResponseListener<JobOrgPersonsResult>() {
            protected override fun handleSuccess(response: JobOrgPersonsResult) {
                //搜索词相同才展示
                if (!TextUtils.equals(response.searchWord, searchWord)) {
                    // Returning here leaves the state and the page counter untouched.
                    return
                }
                response.list.forEachIndexed { index, person ->
                    person.jobTitle = if (person.department.isNotEmpty()) "${person.department}/$jobName" else jobName
                    listData.add(PersonItem(person, listAdapter).apply {
                        setSelectable(true)
                        // Checked state is read from selectedPersons, so earlier selections stay
                        // ticked across pages and new searches.
                        isChecked = selectedPersons.contains(value)
                        // Only the last row of the final page hides its divider. With 3 results
                        // and hasMore false, the row at index 2 gets none.
                        setShowDivider(!(index == response.list.size - 1 && !response.hasMore))
                    })
                }
                if (response.hasMore) {
                    // The next search call strips this marker before it appends the following
                    // page.
                    listData.add(LoadMoreItem(page))
                }
                // listData holds Any, so only the TreeItem entries are handed to the adapter.
                listAdapter.setChildren(listData.filterIsInstance<TreeItem<*>>())
                personsState.value = PersonsState(listData, page)
                // The page advances only on success, so after an error the next search asks for
                // the same page again.
                page++
            }

            override fun onSuccess(response: JobOrgPersonsResult) {
                handleSuccess(response)
            }

            override fun onError(exception: NetworkException) {
                // This republishes the earlier items without the load-more marker, together with
                // the unchanged page.
                personsState.value = PersonsState(listData, page)
                ToastUtil.show(AppContextHolder.getAppContext(), exception.errorMessage)
            }
        }).apply {
            // The qualified this is needed because the request has its own jobId and page
            // properties inside this apply block.
            jobId = this@JobTitleSearchPersonsViewModel.jobId
            word = searchWord
            page = this@JobTitleSearchPersonsViewModel.page
        }
        NetManager.getInstance().sendRequest(request)
    }
}
