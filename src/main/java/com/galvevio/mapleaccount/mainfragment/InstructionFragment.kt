/*
 * A fixed screen: it inflates fragment_instruction and holds no state or logic.
 */
package com.galvevio.mapleaccount.mainfragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.galvevio.mapleaccount.R

/**
 * Shows the use instructions (use_tips_content); opened from TipsFragment.
 */
class InstructionFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_instruction, container, false)
    }
}
