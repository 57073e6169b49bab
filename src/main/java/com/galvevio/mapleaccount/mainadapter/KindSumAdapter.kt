/*
 * Lists spending kinds with their sums, each row showing an icon, a title in the device language
 * and a background colour chosen by position from a fixed palette. The palette is built once at
 * construction from three chart colour templates. DiffUtil matches rows by id and rebinds only
 * those whose shown fields changed.
 */
package com.galvevio.mapleaccount.mainadapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.galvevio.mapleaccount.R
import com.galvevio.mapleaccount.entity.KindWithSum
import com.galvevio.mapleaccount.util.MyApplication
import com.galvevio.mapleaccount.util.MyNumUtils
import com.github.mikephil.charting.utils.ColorTemplate
import java.util.Locale

class KindSumAdapter(val context: Context) :
    ListAdapter<KindWithSum, KindSumAdapter.MyViewHolder>(KindDiffCallBack) {

    /**
     * Filled in order VORDIPLOM, COLORFUL, LIBERTY, so row i takes the i-th colour across the
     * three templates; for example, the first LIBERTY colour goes to the row just after all
     * VORDIPLOM and COLORFUL colours.
     */
    private val colors = ArrayList<Int>()

    init {
        for (color in ColorTemplate.VORDIPLOM_COLORS) {
            colors.add(color)
        }
        for (color in ColorTemplate.COLORFUL_COLORS) {
            colors.add(color)
        }
        for (color in ColorTemplate.LIBERTY_COLORS) {
            colors.add(color)
        }
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.cunsum_kind_cell, parent, false)
        val holder = MyViewHolder(view)
        view.setOnClickListener {
        }
        return holder
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Only the language part is compared, so Chinese in any region shows title and every other
        // language shows enTitle.
        if (Locale.getDefault().language == Locale.CHINESE.language){
            holder.itemView.findViewById<TextView>(R.id.textViewKindName).text =
                getItem(position).title
        }else{
            holder.itemView.findViewById<TextView>(R.id.textViewKindName).text =
                getItem(position).enTitle
        }
        holder.itemView.findViewById<TextView>(R.id.textViewKindSum).text =
            MyNumUtils.getNumScaleTwoS(getItem(position).sum.toString())
        holder.itemView.findViewById<ImageView>(R.id.imageViewKindCell).setImageDrawable(
            ContextCompat.getDrawable(
                MyApplication.context,
                getItem(position).imageId
            )
        )
        // Rows at or past the palette length get no colour, as the layout has none, even when
        // the holder showed a coloured row before.
        if (position < colors.size) {
            holder.itemView.findViewById<ConstraintLayout>(R.id.kindCellLayout)
                .setBackgroundColor(colors.get(position))
        } else {
            holder.itemView.findViewById<ConstraintLayout>(R.id.kindCellLayout).background = null
        }
    }

    /**
     * Rows with the same id are the same kind; they are rebound only when the id, either title,
     * the sum or the icon differs.
     */
    object KindDiffCallBack : DiffUtil.ItemCallback<KindWithSum>() {
        override fun areItemsTheSame(oldItem: KindWithSum, newItem: KindWithSum): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: KindWithSum, newItem: KindWithSum): Boolean {
            return oldItem.id == newItem.id && oldItem.title == newItem.title
                    && oldItem.enTitle == newItem.enTitle
                    && oldItem.sum == newItem.sum && oldItem.imageId == newItem.imageId

        }
    }

}
