/*
 * Builds a query screen where the user picks a date range, filter checkboxes, an income/cost
 * switch and a note text, then lists the matching items. The Query button reads those inputs and
 * calls query, which chooses one of several ItemViewModel lookups on the IO dispatcher. It then
 * moves to the main thread to sort the rows newest first and pass them through
 * DataDealUtils.funAddHeadForList and funCalculateSum. The results refill listWithTopSum, the same
 * list the adapter holds, and the view is redrawn. itemViewModel must be set in onCreateView
 * before onActivityCreated builds the adapter from it.
 */
package com.galvevio.mapleaccount.mainfragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText

import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galvevio.mapleaccount.R
import com.galvevio.mapleaccount.entity.ItemWithTop
import com.galvevio.mapleaccount.entity.ItemWithTopSum
import com.galvevio.mapleaccount.mainadapter.QueryRecyclerAdapter
import com.galvevio.mapleaccount.room.Item
import com.galvevio.mapleaccount.room.ItemViewModel
import com.galvevio.mapleaccount.util.DataDealUtils
import com.galvevio.mapleaccount.util.MyApplication
import com.galvevio.mapleaccount.util.MyDateUtils
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.switchmaterial.SwitchMaterial

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QueryFragment : Fragment() {

    /**
     * The adapter keeps a reference to this exact instance, so it is only cleared and refilled in
     * place, never reassigned.
     */
    private val listWithTopSum = ArrayList<ItemWithTopSum>()
    /**
     * Holds the output of funAddHeadForList between the sort and the sum step; it is cleared
     * before each refill, so earlier queries leave nothing behind.
     */
    private var listHaveDeal = ArrayList<ItemWithTop>()

    /**
     * Assigned in onCreateView; reading it any earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var itemViewModel: ItemViewModel
    private lateinit var queryRecyclerAdapter: QueryRecyclerAdapter

    /**
     * Scoping the provider to the activity gives every fragment of that activity the same
     * ItemViewModel instance.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // 在fragment里使用由activity管理的viewModel对象
        itemViewModel = ViewModelProvider(
                requireActivity(),
                ViewModelProvider.AndroidViewModelFactory(requireActivity().application)
        ).get(ItemViewModel::class.java)

        return inflater.inflate(R.layout.fragment_query, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<Toolbar>(R.id.queryToolbar).setNavigationOnClickListener {
            // If the activity has no view with this id, the click does nothing.
            requireActivity().findViewById<DrawerLayout>(R.id.drawerLayout)?.let { drawerLayout ->
                if (!drawerLayout.isOpen) {
                    drawerLayout.open()
                }
            }
        }

        // listWithTopSum starts empty, so the list shows nothing until the first query finishes.
        queryRecyclerAdapter = QueryRecyclerAdapter(
                requireContext(), listWithTopSum, itemViewModel
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerViewQuery).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = queryRecyclerAdapter
        }

        // Both bounds start as today's limits; these vars are captured by the picker listeners and
        // the Query click, so a picked date changes what the next query uses.
        val currentTimeMillis = System.currentTimeMillis()
        var startTimeLong = MyDateUtils.getDayBegin(currentTimeMillis)
        var endTimeLong = MyDateUtils.getDayEnd(currentTimeMillis)

        // 在requireActivity()启动的datePickerDialog
        // 用下面这种格式化方式是获取正确日期的关键
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        requireView().run {
            findViewById<Button>(R.id.btnDateStart).text = simpleDateFormat.format(startTimeLong)
            findViewById<Button>(R.id.btnDateEnd).text = simpleDateFormat.format(endTimeLong)
        }

        // UTC的起始时间是不正确的
        // so 要在originLong基础上加上本地的时分秒来修正
        var originLongStart = startTimeLong
        // MaterialDatePicker treats its selection as UTC midnight. In UTC+8, local midnight falls
        // at 16:00 UTC on the previous day, and adding the 8-hour offset moves it to 00:00 UTC of
        // the intended date, so the picker highlights the right day.
        originLongStart += TimeZone.getDefault().getOffset(originLongStart)
        var originLongEnd = endTimeLong
        // The end bound gets the same shift so the end picker opens on the end date.
        originLongEnd += TimeZone.getDefault().getOffset(originLongEnd)

        // Each picker is built once and reused for every click, so it keeps its last selection
        // while the fragment lives.
        val materialDatePickerStart = MaterialDatePicker.Builder.datePicker()
                .setTitleText("Select date")
                .setSelection(originLongStart)
                .setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR)
                .build()
        val materialDatePickerEnd = MaterialDatePicker.Builder.datePicker()
                .setSelection(originLongEnd)
                .setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR)
                .build()

        requireView().findViewById<Button>(R.id.btnDateStart).apply {
            // This reverses the shift from above: in UTC+8, a picked 00:00 UTC becomes 16:00 UTC
            // the previous day, which is local midnight. getDayBegin then snaps it to that local
            // day's start.
            materialDatePickerStart.addOnPositiveButtonClickListener { dateLong ->
                val picked = dateLong - TimeZone.getDefault().getOffset(dateLong) //back from the picker's UTC day
                startTimeLong = MyDateUtils.getDayBegin(picked)
                text = simpleDateFormat.format(startTimeLong)
            }
            setOnClickListener {
                materialDatePickerStart.show(requireActivity().supportFragmentManager, "StartDate")
            }
        }
        requireView().findViewById<Button>(R.id.btnDateEnd).apply {
            materialDatePickerEnd.addOnPositiveButtonClickListener { dateLong ->
                val picked = dateLong - TimeZone.getDefault().getOffset(dateLong) //back from the picker's UTC day
                // The end is snapped with getDayEnd, so a range such as 3 to 5 covers all of day
                // 5.
                endTimeLong = MyDateUtils.getDayEnd(picked)
                text = simpleDateFormat.format(endTimeLong)
            }
            setOnClickListener {
                materialDatePickerEnd.show(requireActivity().supportFragmentManager, "EndDate")
            }
        }

        // The checkbox and note values are read at click time, not when the screen is set up.
        requireView().findViewById<Button>(R.id.btnQuery).setOnClickListener {
            // The view lifecycle scope cancels the query if the view is destroyed before it
            // finishes.
            viewLifecycleOwner.lifecycleScope.launch {
                val isAllDate = requireView().findViewById<CheckBox>(R.id.checkAllDate).isChecked
                // true 是根据类型查询、否 是根据类别查询
                val isTypeQuery = requireView().findViewById<CheckBox>(R.id.checkTypeQuery).isChecked
                val editNoteS = requireView().findViewById<EditText>(R.id.editNote).text.toString()

                query(isAllDate, isTypeQuery, editNoteS, startTimeLong, endTimeLong)
            }
        }
    }

    /**
     * Switch checked means type 1, unchecked means type 0. In the note branch, type 1 is always
     * paired with income kinds and type 0 with cost kinds.
     */
    private suspend fun query(
            isAllDate: Boolean,
            isTypeQuery: Boolean,
            editNoteS: String,
            startTimeLong: Long,
            endTimeLong: Long
    ) {
        withContext(Dispatchers.IO) {
            // Each query fills its own list, so a second press cannot change the list this one
            // hands to the main thread below.
            val listFromDb = ArrayList<Item>()

            // With an empty note, only the type and date filters apply; no kind matching is done.
            if (editNoteS.isEmpty()) {
                if (isAllDate) {
                    if (isTypeQuery) {
                        listFromDb.addAll(
                                itemViewModel.findAllByType(if (requireView().findViewById<SwitchMaterial>(R.id.switchTypeQuery).isChecked) 1 else 0)
                        )
                    } else {
                        // When neither the date nor the type filter is on, all items are loaded.
                        listFromDb.addAll(itemViewModel.loadAllItemsDESC())
                    }
                } else {

                    if (isTypeQuery) {
                        listFromDb.addAll(
                                itemViewModel.findAllByTypeAndInterval(
                                        startTimeLong, endTimeLong, if (requireView().findViewById<SwitchMaterial>(R.id.switchTypeQuery).isChecked) 1 else 0
                                )
                        )
                    } else {
                        listFromDb.addAll(
                                itemViewModel.findItemsInDateInterval(startTimeLong, endTimeLong)
                        )
                    }
                }
            } else {
                // 先根据语言，筛选出备注中包含的支出类别
                val listCostWithKind = when (Locale.getDefault().language) {
                    Locale.CHINESE.language -> {
                        // A kind is kept when its localized title appears anywhere in the note
                        // text, ignoring case. For example, a note containing a cost kind's
                        // enTitle selects that kind's id under a non-Chinese locale.
                        MyApplication.listCost.filter {
                            editNoteS.contains(it.title, ignoreCase = true)
                        }
                    }
                    else -> {
                        MyApplication.listCost.filter {
                            editNoteS.contains(it.enTitle, ignoreCase = true)
                        }
                    }
                }

                // Income kinds are matched against the same note with the same locale rule, so one
                // note can select both cost and income kinds.
                val listIncomeWithKind = when (Locale.getDefault().language) {
                    Locale.CHINESE.language -> {
                        MyApplication.listIncome.filter {
                            editNoteS.contains(it.title, ignoreCase = true)
                        }
                    }
                    else -> {
                        MyApplication.listIncome.filter {
                            editNoteS.contains(it.enTitle, ignoreCase = true)
                        }
                    }
                }

                // 把id提取出来存列表
                val listCostKind: MutableList<Long> = mutableListOf<Long>().apply {
                    // Only the ids go to the view model queries; the matched kind objects are not
                    // used after this.
                    listCostWithKind.forEach { kind ->
                        add(kind.id)
                    }
                }

                val listIncomeKind: MutableList<Long> = mutableListOf<Long>().apply {
                    listIncomeWithKind.forEach { kind ->
                        add(kind.id)
                    }
                }

                // With the type filter on, only the kind list that fits the switch is queried.
                // With it off, income and cost are both queried and appended to the same list.
                if (isAllDate) {
                    if (isTypeQuery) {
                        if (requireView().findViewById<SwitchMaterial>(R.id.switchTypeQuery).isChecked) {
                            listFromDb.addAll(itemViewModel.findAllByNoteKindAndType(editNoteS, listIncomeKind, 1))
                        } else {
                            listFromDb.addAll(itemViewModel.findAllByNoteKindAndType(editNoteS, listCostKind, 0))
                        }
                    } else {
                        listFromDb.addAll(itemViewModel.findAllByNoteKindAndType(editNoteS, listIncomeKind, 1))
                        listFromDb.addAll(itemViewModel.findAllByNoteKindAndType(editNoteS, listCostKind, 0))
                    }
                } else {
                    if (isTypeQuery) {
                        if (requireView().findViewById<SwitchMaterial>(R.id.switchTypeQuery).isChecked) {
                            listFromDb.addAll(itemViewModel.findAllByNoteKindTypeInterval(startTimeLong, endTimeLong, editNoteS, listIncomeKind, 1))
                        } else {
                            listFromDb.addAll(itemViewModel.findAllByNoteKindTypeInterval(startTimeLong, endTimeLong, editNoteS, listCostKind, 0))
                        }
                    } else {
                        // The cost and income results are added in the opposite order from the
                        // all-date branch; this has no effect because the list is sorted
                        // afterwards.
                        listFromDb.addAll(itemViewModel.findAllByNoteKindTypeInterval(startTimeLong, endTimeLong, editNoteS, listCostKind, 0))
                        listFromDb.addAll(itemViewModel.findAllByNoteKindTypeInterval(startTimeLong, endTimeLong, editNoteS, listIncomeKind, 1))
                    }
                }
            }

            // 处理完数据，来更新UI
            MainScope().launch {
                // MainScope runs this block on the main thread, so the shared lists and the
                // adapter are only changed there. Sorting newest first happens before headers are
                // added, so the header step sees the rows in date order.
                listFromDb.sortByDescending {
                    it.date
                }
                listHaveDeal.clear()
                listHaveDeal.addAll(DataDealUtils.funAddHeadForList(listFromDb))

                // The sums are computed from the list that already has headers, and the result
                // replaces the adapter's data.
                val listWithTopSumResult = DataDealUtils.funCalculateSum(listHaveDeal)

                // 清空、添加并更新
                listWithTopSum.clear()
                listWithTopSum.addAll(listWithTopSumResult)

                // The whole list is replaced, so a full refresh is used instead of per-item
                // notifications.
                queryRecyclerAdapter.notifyDataSetChanged()
            }
        }
    }


}
