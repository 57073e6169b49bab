/*
 * Handles the confirm click of a Material date picker. It converts the picked day to local time,
 * shows it on the chart's date button, and recomputes the week, month and year bounds in
 * Ref.LongRef cells passed in by the caller, so ChartFragment reads the new values directly. It
 * then reloads chart data for the checked period and the spinner's index. Each reload runs as one
 * coroutine in the fragment's view lifecycle scope.
 */
package com.galvevio.mapleaccount.mainfragment

import android.widget.Button
import android.widget.RadioGroup
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.galvevio.mapleaccount.R
import com.galvevio.mapleaccount.util.MyDateUtils
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * The bounds arrive as shared mutable cells rather than plain values, so writes made here are
 * visible wherever the same Ref objects are held.
 */
class ChartDatePickerListener(
    private val fragment:ChartFragment,
    private val currentTime:Ref.LongRef,
    private val weekBegin:Ref.LongRef,
    private val weekEnd:Ref.LongRef,
    private val monthBegin:Ref.LongRef,
    private val monthEnd:Ref.LongRef,
    private val yearBegin:Ref.LongRef,
    private val yearEnd:Ref.LongRef
) : MaterialPickerOnPositiveButtonClickListener<Long> {
    override fun onPositiveButtonClick(selection: Long?) {
        // With a UTC+8 zone the offset is 28,800,000 ms, so the picker's UTC midnight becomes
        // 16:00 UTC of the previous day, which is local midnight of the chosen date.
        val picked = selection?.let { it - TimeZone.getDefault().getOffset(it) } //back from the picker's UTC day
        val button = fragment.view!!.findViewById<Button>(R.id.btnChartChooseDate)
        button.setText(SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(picked))
        if (picked != null) {
            currentTime.element = picked
            // Every bound is derived from currentTime, so it must be assigned first.
            weekBegin.element = MyDateUtils.getENWeekBegin(currentTime.element)
            weekEnd.element = MyDateUtils.getENWeekEnd(currentTime.element)
            monthBegin.element = MyDateUtils.getMonthBegin(currentTime.element)
            monthEnd.element = MyDateUtils.getMonthEnd(currentTime.element)
            yearBegin.element = MyDateUtils.getYearBegin(currentTime.element)
            yearEnd.element = MyDateUtils.getYearEnd(currentTime.element)

            // Index 0 loads costs and 1 income, each as line and pie; any other index reloads nothing.
            val selectedIndex = fragment.materialSpinner.selectedIndex
            val radioGroup = fragment.view!!.findViewById<RadioGroup>(R.id.radioGroup)
            // Reload the chart data for the chosen period and the spinner's chart type
            when (radioGroup.checkedRadioButtonId) {
                R.id.radioButtonWeek -> when (selectedIndex) {
                    // The day series and the per-kind breakdown load one after the other inside a
                    // single coroutine, which is cancelled when the fragment's view is destroyed.
                    0 -> fragment.viewLifecycleOwner.lifecycleScope.launch {
                        fragment.getItemsByDayFromStartToEnd(weekBegin.element, weekEnd.element, 0)
                        fragment.getItemsByKindFromStartToEnd(weekBegin.element, weekEnd.element, 0)
                    }
                    1 -> fragment.viewLifecycleOwner.lifecycleScope.launch {
                        fragment.getItemsByDayFromStartToEnd(weekBegin.element, weekEnd.element, 1)
                        fragment.getItemsByKindFromStartToEnd(weekBegin.element, weekEnd.element, 1)
                    }
                }
                R.id.radioButtonMonth -> when (selectedIndex) {
                    0 -> fragment.viewLifecycleOwner.lifecycleScope.launch {
                        fragment.getItemsByDayFromStartToEnd(monthBegin.element, monthEnd.element, 0)
                        fragment.getItemsByKindFromStartToEnd(monthBegin.element, monthEnd.element, 0)
                    }
                    1 -> fragment.viewLifecycleOwner.lifecycleScope.launch {
                        fragment.getItemsByDayFromStartToEnd(monthBegin.element, monthEnd.element, 1)
                        fragment.getItemsByKindFromStartToEnd(monthBegin.element, monthEnd.element, 1)
                    }
                }
                R.id.radioButtonYear -> when (selectedIndex) {
                    0 -> fragment.viewLifecycleOwner.lifecycleScope.launch {
                        // The year view passes only the chosen time to getYearItemsByType, while
                        // the per-kind query still takes yearBegin and yearEnd.
                        fragment.getYearItemsByType(currentTime.element, 0)
                        fragment.getItemsByKindFromStartToEnd(yearBegin.element, yearEnd.element, 0)
                    }
                    1 -> fragment.viewLifecycleOwner.lifecycleScope.launch {
                        fragment.getYearItemsByType(currentTime.element, 1)
                        fragment.getItemsByKindFromStartToEnd(yearBegin.element, yearEnd.element, 1)
                    }
                }
                else->Toast.makeText(fragment.requireContext(),"未知错误244,请联系开发者",Toast.LENGTH_SHORT).show()
            }
        }
    }
}
