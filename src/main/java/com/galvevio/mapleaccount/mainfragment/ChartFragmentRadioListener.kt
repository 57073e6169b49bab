/*
 * Reacts to the week, month and year radio buttons of a chart screen by launching a reload on the
 * fragment, choosing the income or cost variant from the spinner's selected index. The date bounds
 * arrive as shared LongRef holders, so each reload is given whatever values they hold at the
 * moment the button is checked.
 */
package com.galvevio.mapleaccount.mainfragment

import android.widget.RadioGroup
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.galvevio.mapleaccount.R
import kotlin.jvm.internal.Ref.LongRef
import kotlinx.coroutines.launch

/**
 * Holds references to the range bounds, not copies of them; currentTime is passed only to the year
 * reloads.
 */
class ChartFragmentRadioListener(    private val fragment: ChartFragment,
                                     private val weekBegin: LongRef,
                                     private val weekEnd: LongRef,
                                     private val monthBegin: LongRef,
                                     private val monthEnd: LongRef,
                                      private val currentTime: LongRef,
                                     private val yearBegin: LongRef,
                                     private val yearEnd: LongRef
) : RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // Index 1 picks income and 0 picks cost; any other index launches nothing.
        val selectedType = fragment.materialSpinner.selectedIndex
        when (checkedId) {
            R.id.radioButtonWeek -> {
                if (selectedType == 1) {
                    // The view lifecycle scope cancels the reload if the fragment's view is
                    // destroyed before it finishes.
                    fragment.viewLifecycleOwner.lifecycleScope.launch { fragment.reloadWeekIncome(weekBegin, weekEnd) }
                } else if (selectedType == 0) {
                    fragment.viewLifecycleOwner.lifecycleScope.launch { fragment.reloadWeekCost(weekBegin, weekEnd) }
                }
            }
            R.id.radioButtonMonth -> {
                if (selectedType == 1) {
                    fragment.viewLifecycleOwner.lifecycleScope.launch { fragment.reloadMonthIncome(monthBegin, monthEnd) }
                } else if (selectedType == 0) {
                    fragment.viewLifecycleOwner.lifecycleScope.launch { fragment.reloadMonthCost(monthBegin, monthEnd) }
                }
            }
            R.id.radioButtonYear -> {
                if (selectedType == 1) {
                    fragment.viewLifecycleOwner.lifecycleScope.launch { fragment.reloadYearIncome(currentTime, yearBegin, yearEnd) }
                } else if (selectedType == 0) {
                    fragment.viewLifecycleOwner.lifecycleScope.launch { fragment.reloadYearCost(currentTime, yearBegin, yearEnd) }

                }
            }
            else -> Toast.makeText(fragment.requireContext(), "未知错误244,请联系开发者", Toast.LENGTH_SHORT).show()

        }
    }
}
