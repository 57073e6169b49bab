/*
 * Reloads the chart when the type spinner changes. The spinner position gives the type (0 cost, 1
 * income), and the checked radio button gives year, month or week. Each valid pair launches one
 * coroutine in the fragment's view-lifecycle scope, so its loads stop when the view is destroyed.
 * Inside that coroutine the line-data query runs, then the per-kind query. The fragment must have
 * a view when a selection arrives, because viewLifecycleOwner and requireContext both need one.
 */
package com.galvevio.mapleaccount.mainfragment

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.galvevio.mapleaccount.R
import com.jaredrummler.materialspinner.MaterialSpinner
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * Bounds live in shared Ref.LongRef holders, so each load reads their values when its coroutine
 * runs, not when this listener was built.
 */
class ChartTypeSpinnerListener<T>(
     val fragment: ChartFragment,
    val weekBegin: Ref.LongRef,
    val weekEnd: Ref.LongRef,
    val monthBegin: Ref.LongRef,
    val monthEnd: Ref.LongRef,
    val currentTime: Ref.LongRef,
    val yearBegin: Ref.LongRef,
    val yearEnd: Ref.LongRef
): MaterialSpinner.OnItemSelectedListener<T>{

    /**
     * Positions other than 0 and 1 do nothing. Every selection launches a new view-lifecycle
     * coroutine without cancelling earlier ones.
     */
    override fun onItemSelected(view: MaterialSpinner?, position: Int, id: Long, item: T) {
        // With no button checked this is -1, which reaches the toast branch.
        val checkedButtonId=fragment.mRadioGroup.checkedRadioButtonId
        // The spinner position picks the item kind, the checked radio button the period
        when(position){
            // Position 1 passes kind 1 and position 0 passes kind 0.
            1->{
                // Radio ids are matched against the three period buttons. Any other id shows the
                // toast and reloads nothing, so the chart keeps its previous data.
                when(checkedButtonId){
                    // The year list is keyed on currentTime alone, while the kind totals use
                    // yearBegin to yearEnd; the second load starts after the first returns.
                    R.id.radioButtonYear-> fragment.viewLifecycleOwner.lifecycleScope.launch {
                        fragment.getYearItemsByType(currentTime.element,1)
                        fragment.getItemsByKindFromStartToEnd(yearBegin.element,
                            yearEnd.element,1)
                    }
                    R.id.radioButtonMonth-> fragment.viewLifecycleOwner.lifecycleScope.launch {
                        // Month passes 5 and week passes 7 as the third argument, the same values
                        // the ChartPeriodLoads functions use.
                        fragment.getItemListType(monthBegin.element, monthEnd.element,5,1)
                        fragment.getItemsByKindFromStartToEnd(
                            monthBegin.element, monthEnd.element,1)
                    }
                    R.id.radioButtonWeek-> fragment.viewLifecycleOwner.lifecycleScope.launch {
                        fragment.getItemListType(weekBegin.element, weekEnd.element,7,1)
                        fragment.getItemsByKindFromStartToEnd(
                            weekBegin.element, weekEnd.element,1)
                    }
                    else-> Toast.makeText(fragment.requireContext(),"未知错误242,请联系开发者",Toast.LENGTH_SHORT).show()
                }
            }
            // These branches mirror position 1 with type 0. Change both blocks together when a
            // period's queries change.
            0->{
                when(checkedButtonId){
                    // The year's line data is keyed on currentTime alone. ChartTest shows it as 12
                    // monthly points.
                    R.id.radioButtonYear-> fragment.viewLifecycleOwner.lifecycleScope.launch {
                        fragment.getYearItemsByType(currentTime.element,0)
                        fragment.getItemsByKindFromStartToEnd( yearBegin.element,
                            yearEnd.element,0)
                    }
                    R.id.radioButtonMonth-> fragment.viewLifecycleOwner.lifecycleScope.launch {
                        // monthBegin and monthEnd are read when the coroutine runs. A date picked
                        // earlier that moved these holders is therefore reflected here.
                        fragment.getItemListType(monthBegin.element, monthEnd.element,5,0)
                        fragment.getItemsByKindFromStartToEnd(monthBegin.element,
                            monthEnd.element,0)
                    }
                    R.id.radioButtonWeek->fragment.viewLifecycleOwner.lifecycleScope.launch {
                        fragment.getItemListType(weekBegin.element, weekEnd.element,7,0)
                        fragment.getItemsByKindFromStartToEnd(weekBegin.element,
                            weekEnd.element,0)
                    }
                    else-> Toast.makeText(fragment.requireContext(),"未知错误241,请联系开发者",Toast.LENGTH_SHORT).show()
                }
            }
        }

    }
}
