/*
 * Shows the given kinds in a five-column grid and tracks which one is chosen. The chosen index
 * lives in the fragment rather than the adapter. Because of this, setSelection and getSelection
 * work before the view exists and keep their value after the view is destroyed. onViewCreated
 * pushes the stored index into a new adapter, and the adapter's click callback writes each tap
 * back into it. kindEditAdapter is non-null only between onViewCreated and onDestroyView.
 */
package com.galvevio.mapleaccount.editfragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvevio.mapleaccount.R
import com.galvevio.mapleaccount.editadapter.KindEditAdapter
import com.galvevio.mapleaccount.entity.Kind

/**
 * Grid of the kinds in list; the selection is the index of the chosen kind in list.
 */
class KindChooseFragment(private val list: List<Kind>) : Fragment() {

    private var selection = 0
    private var kindEditAdapter: KindEditAdapter? = null

    /**
     * This can be called before the view exists. The index is kept and handed to the adapter when
     * onViewCreated builds it.
     */
    fun setSelection(position: Int) {
        selection = position
        kindEditAdapter?.setSelectItem(position)
    }

    fun getSelection(): Int {
        return selection
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_kind_choose, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = KindEditAdapter()
        adapter.setSelectItem(selection)
        // Each tap writes the index back, so getSelection reports the latest choice without asking
        // the adapter.
        adapter.setOnItemClickListener { selection = it }
        kindEditAdapter = adapter
        view.findViewById<RecyclerView>(R.id.recyclerViewKindChoose).apply {
            layoutManager = GridLayoutManager(requireContext(), 5)
            this.adapter = adapter
        }
        adapter.submitList(list)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the reference keeps setSelection from reaching an adapter whose views are gone.
        // The chosen index itself survives.
        kindEditAdapter = null
    }
}
