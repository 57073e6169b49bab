/*
 * Shows each Kind as an icon and label in a list and highlights one selected position. The label
 * follows the device language. A tap on a row, or a call to setSelectItem, writes the shared
 * itemSelected index and then rebinds every row, so the old row is reset and the new one is
 * highlighted and animated. The click callback gets the tapped position before that rebind runs.
 */
package com.galvevio.mapleaccount.editadapter

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.galvevio.mapleaccount.R
import com.galvevio.mapleaccount.entity.Kind
import com.galvevio.mapleaccount.util.MyApplication
import java.util.Locale

class KindEditAdapter :
    ListAdapter<Kind, KindEditAdapter.MyViewHolder>(KindDiffCallBack) {

    /**
     * Position of the highlighted row; it starts at 0, so the first kind is highlighted before any
     * tap or setSelectItem call.
     */
    private var itemSelected: Int = 0
    /**
     * Receives the tapped position; the default does nothing, so taps before a listener is set
     * only move the highlight.
     */
    private var onItemClickListener: (Int) -> Unit = {}

    fun setOnItemClickListener(listener: (Int) -> Unit) {
        onItemClickListener = listener
    }

    /**
     * Moves the highlight from outside; a full rebind is used because both the old and the new row
     * change look.
     */
    fun setSelectItem(position: Int) {
        itemSelected = position
        notifyDataSetChanged()
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view)

    object KindDiffCallBack : DiffUtil.ItemCallback<Kind>() {
        /**
         * Rows match by id, while only title is compared for content, so a change in enTitle or
         * imageId alone does not rebind a matched row.
         */
        override fun areItemsTheSame(oldItem: Kind, newItem: Kind): Boolean {
            return (oldItem.id == newItem.id)
        }


        override fun areContentsTheSame(oldItem: Kind, newItem: Kind): Boolean {
            return (oldItem.title == newItem.title)
        }

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MyViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.rv_item_kind, parent, false)
        val holder = MyViewHolder(view)
        holder.itemView.setOnClickListener {
            // The position is read when the tap happens, not when the holder is created, so it
            // stays correct after rows move.
            itemSelected = holder.absoluteAdapterPosition
            onItemClickListener.invoke(itemSelected)
            notifyDataSetChanged()
        }
        return holder
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.setIsRecyclable(false)
        val currentKind = getItem(position)
        holder.itemView.apply {
            // Chinese locales show title; every other language shows enTitle.
            if (Locale.getDefault().language == Locale.CHINESE.language) {
                findViewById<TextView>(R.id.txt_item_kind).text = currentKind.title
            } else {
                findViewById<TextView>(R.id.txt_item_kind).text = currentKind.enTitle
            }

            findViewById<ImageView>(R.id.image_item_kind).setImageDrawable(
                ContextCompat.getDrawable(context, currentKind.imageId)
            )
            // Only the row at itemSelected gets the accent circle, the accent text and the scale
            // animation; each rebind of that row starts the animation again.
            if (itemSelected == position) {
                findViewById<ImageView>(R.id.image_item_kind).background =
                    ContextCompat.getDrawable(this.context, R.drawable.background_circle)
                findViewById<TextView>(R.id.txt_item_kind).setTextColor(context.getColor(R.color.colorAccent))
                var scaleXDown =
                    ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.image_item_kind), "scaleX", 0.5f)
                var scaleYDown =
                    ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.image_item_kind), "scaleY", 0.5f)
                var scaleXRecover =
                    ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.image_item_kind), "scaleX", 1f)
                var scaleYRecover =
                    ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.image_item_kind), "scaleY", 1f)
                var scaleBigX =
                    ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.image_item_kind), "scaleX", 1.2f)
                var scaleBigY =
                    ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.image_item_kind), "scaleY", 1.2f)

                var scaleBigXBeforeRecover =
                    ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.image_item_kind), "scaleX", 1.2f)
                var scaleBigYBeforeRecover =
                    ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.image_item_kind), "scaleY", 1.2f)

                // The duration set here applies to each child animator, so every scale step lasts
                // 150 ms; the chains order a shrink to 0.5, a grow to 1.2 and a return to 1, with
                // start delays of 20 ms and 6 ms.
                val animatorSet = AnimatorSet().apply {
                    play(scaleBigX).with(scaleBigY).after(scaleXDown).after(scaleYDown).after(20)
                    play(scaleBigYBeforeRecover).with(scaleBigXBeforeRecover).before(scaleXRecover).before(scaleYRecover)
                        .after(6)

                    duration = 150
                }
                animatorSet.start()
            } else {
                // A rebind can reach a view that was shown selected, so unselected rows are reset
                // to the grey circle and black text.
                findViewById<ImageView>(R.id.image_item_kind).background =
                    ContextCompat.getDrawable(this.context, R.drawable.background_circle_grey)
                findViewById<TextView>(R.id.txt_item_kind).setTextColor(MyApplication.context.getColor(R.color.black))
                findViewById<ImageView>(R.id.image_item_kind).clearAnimation()
            }
        }

    }
}
