package com.galvevio.mapleaccount.myview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class RecyclerViewWithEmpty @kotlin.jvm.JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var emptyView: View? = null
    /**
     * Running onChanged right away makes visibility match the new adapter's current count without
     * waiting for a notify. The observer leaves the old adapter before it joins the new one.
     */
    override fun setAdapter(adapter: Adapter<*>?) {
        this.adapter?.unregisterAdapterDataObserver(emptyObserver)
        super.setAdapter(adapter)
        adapter?.registerAdapterDataObserver(emptyObserver)
        emptyObserver.onChanged()
    }

    /**
     * This does not update visibility; that happens on the next setAdapter or onChanged.
     */
    fun setEmptyView(emptyView: View?) {
        this.emptyView = emptyView
    }

    /**
     * Only onChanged is overridden, so range insert or remove notifications leave visibility as it
     * was; nothing happens while the adapter or emptyView is null.
     */
    private val emptyObserver: AdapterDataObserver = object : AdapterDataObserver() {
        override fun onChanged() {
            val adapter: Adapter<*>? = adapter
            if (adapter != null && emptyView != null) {
                if (adapter.itemCount == 0) {
                    emptyView!!.visibility = View.VISIBLE
                    visibility = View.GONE
                }else{
                    emptyView!!.visibility= View.GONE
                    visibility=View.VISIBLE
                }
            }
        }
    }
}
