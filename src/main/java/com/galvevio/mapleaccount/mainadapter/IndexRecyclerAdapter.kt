/*
 * Lists account entries as dated title rows with cost and income totals, content rows with a kind
 * icon and a signed amount, and a footer row, or a single empty-state row when the submitted list
 * is empty. The ListAdapter holds the submitted list, and getItemCount adds one row past its end.
 * getItemViewType and onBindViewHolder therefore have to recognise the last position as the footer
 * before they call getItem. Content rows carry swipe-menu buttons: edit starts EditActivity with
 * the row's fields, and delete goes through ItemViewModel's findItemById and delete, then offers
 * an undo that re-inserts the found item.
 */
package com.galvevio.mapleaccount.mainadapter

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.galvevio.mapleaccount.EditActivity
import com.galvevio.mapleaccount.R
import com.galvevio.mapleaccount.entity.ItemWithTopSum
import com.galvevio.mapleaccount.room.ItemViewModel
import com.galvevio.mapleaccount.util.MyApplication
import com.galvevio.mapleaccount.util.MyDateUtils
import com.galvevio.mapleaccount.util.MyNumUtils
import com.google.android.material.snackbar.Snackbar
import com.mcxtzhang.swipemenulib.SwipeMenuLayout

import java.math.BigDecimal
import java.util.Locale

/**
 * The context is used to start EditActivity, build dialogs, toasts and snackbar texts, read
 * preferences and load kind icons. The itemViewModel handles the lookup, deletion and undo
 * re-insertion.
 */
class IndexRecyclerAdapter(
    val context: Context, val itemViewModel: ItemViewModel
) : ListAdapter<ItemWithTopSum, IndexRecyclerAdapter.MyViewHolder>(DiffCallBack) {

    /**
     * These are the view types returned by getItemViewType. In onCreateViewHolder, any value other
     * than EMPTY, TITLE or FOOTER falls through to the content layout.
     */
    companion object {
        private const val EMPTY = 0
        private const val CONTENT = 1
        private const val TITLE = 2
        private const val FOOTER = 3
    }

    /**
     * This callback lets ListAdapter compute row changes when a new list is submitted.
     */
    object DiffCallBack : DiffUtil.ItemCallback<ItemWithTopSum>() {
        /**
         * Identity here includes the cost and income totals as well as the id. If a row's totals
         * change, DiffUtil treats it as a different item (a removal plus an insertion), not as an
         * in-place change.
         */
        override fun areItemsTheSame(oldItem: ItemWithTopSum, newItem: ItemWithTopSum): Boolean {
            return oldItem.id == newItem.id
                    && oldItem.costSum.equals(newItem.costSum)
                    && oldItem.incomeSum.equals(newItem.incomeSum)
        }

        /**
         * Called only for pairs that areItemsTheSame matched. Any differing display field listed
         * here makes the row rebind.
         */
        override fun areContentsTheSame(oldItem: ItemWithTopSum, newItem: ItemWithTopSum): Boolean {
            return oldItem.number == newItem.number
                    && oldItem.costSum == newItem.costSum
                    && oldItem.incomeSum == newItem.incomeSum
                    && oldItem.date == newItem.date
                    && oldItem.isTop == newItem.isTop
                    && oldItem.note == newItem.note
                    && oldItem.flag == newItem.flag
                    && oldItem.type == newItem.type
                    && oldItem.kind == newItem.kind
        }
    }

    /**
     * This uses the application context's resources, not the holder's. It is used only to format
     * the signed amount on content rows.
     */
    private val resources = MyApplication.context.resources

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}

    /**
     * The preference is read at click time, not cached. A changed "isOpenSaveDelete" setting
     * applies to the next delete tap without any rebind.
     */
    val prefs = context.getSharedPreferences("settingData", Context.MODE_PRIVATE)

    /**
     * Each view type gets its own layout. Only content rows get click listeners, because only
     * rv_item_list is expected to contain contentEdit, contentDelete and swipeItemMenu.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val holder = when (viewType) {
            EMPTY -> {
                MyViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.empty_cell, parent, false)
                )
            }
            TITLE -> {
                MyViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.rv_item_list_title, parent, false)
                )
            }
            FOOTER -> {
                MyViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.rv_item_footer, parent, false)
                )
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.rv_item_list, parent, false)
                val holder = MyViewHolder(view)
                // Listeners are attached once per holder. The item is looked up from the holder's
                // position at click time, so a recycled holder acts on whichever row it currently
                // shows. A row being removed has no position, and a tap on it is ignored.
                holder.itemView.findViewById<ConstraintLayout>(R.id.contentEdit)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            if (holder.absoluteAdapterPosition == RecyclerView.NO_POSITION) return
                            val itemWithTopSum =
                                getItem(holder.absoluteAdapterPosition)
                            // Title rows (isTop == 1) are not editable, so a tap on them does
                            // nothing.
                            if (itemWithTopSum.isTop != 1) {
                                val intent =
                                    Intent(
                                        context,
                                        EditActivity::class.java
                                    )
                                // EditActivity receives every stored field of the entry, including
                                // its id, so it can update that row instead of creating a new one.
                                intent.putExtra("type", itemWithTopSum.type)
                                intent.putExtra("note", itemWithTopSum.note)
                                intent.putExtra("number", itemWithTopSum.number)
                                intent.putExtra("kind", itemWithTopSum.kind)
                                intent.putExtra("id", itemWithTopSum.id)
                                intent.putExtra("date", itemWithTopSum.date)
                                intent.putExtra("flag", itemWithTopSum.flag)
                                // The adapter's context need not be an Activity, and starting an
                                // activity from a non-Activity context requires
                                // FLAG_ACTIVITY_NEW_TASK.
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                context.startActivity(intent)

                                // The swipe menu is closed so that the recycled row is not left
                                // open when the user comes back from editing.
                                holder.itemView.findViewById<SwipeMenuLayout>(R.id.swipeItemMenu)
                                    .smoothClose()

                            }

                        }

                    })
                holder.itemView.findViewById<ConstraintLayout>(R.id.contentDelete)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            if (holder.absoluteAdapterPosition == RecyclerView.NO_POSITION) return
                            val itemWithTopSum = getItem(holder.absoluteAdapterPosition)
                            // Confirmation is on by default. It is skipped only when the setting
                            // has been stored as false.
                            if (prefs.getBoolean("isOpenSaveDelete", true)) {
                                // Cancelling only shows a toast. The item is untouched and the
                                // swipe menu stays as it is.
                                AlertDialog.Builder(context)
                                    .setTitle(context.getString(R.string.string_tips))
                                    .setMessage(context.getString(R.string.are_you_sure_to_delete_this_item))
                                    .setNegativeButton(
                                        R.string.cancel,
                                        object : DialogInterface.OnClickListener {
                                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                                Toast.makeText(
                                                    context,
                                                    context.getString(R.string.string_have_cancel),
                                                    Toast.LENGTH_SHORT
                                                ).show()
                                            }

                                        })
                                    .setPositiveButton(
                                        R.string.confirm,
                                        object : DialogInterface.OnClickListener {
                                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                                // The entry is fetched again by id, so delete and
                                                // the later undo work on the stored entity rather
                                                // than on the displayed list row.
                                                itemViewModel.findItemById(
                                                    itemWithTopSum.id
                                                ) { find ->
                                                    // Null when a second tap already deleted it.
                                                    itemViewModel.delete(
                                                        find ?: return@findItemById, result =
                                                        {
                                                            Snackbar.make(
                                                                view,
                                                                context.getString(R.string.string_have_delete_a_item),
                                                                Snackbar.LENGTH_SHORT
                                                            ).setAction(
                                                                context.getString(
                                                                    R.string.string_revoke
                                                                ), object : View.OnClickListener {
                                                                    override fun onClick(v: View?) {
                                                                        // Undo re-inserts the same entity that was deleted,
                                                                        // id included. The result callback ignores the
                                                                        // outcome.
                                                                        itemViewModel.insert(
                                                                            find!!, result =
                                                                            {}
                                                                        )

                                                                    }
                                                                }
                                                            ).show()

                                                        }
                                                    )

                                                }

                                            }

                                        })
                                    .show()
                            } else {
                                // This path runs without a dialog. Unlike the confirmed path, the
                                // snackbar is shown right after delete is called, without waiting
                                // for its result callback.
                                itemViewModel.findItemById(
                                    itemWithTopSum.id
                                ) { find ->
                                    itemViewModel.delete(
                                        find ?: return@findItemById, result =
                                        {}
                                    )
                                    Snackbar.make(
                                        view,
                                        context.getString(R.string.string_have_delete_a_item),
                                        Snackbar.LENGTH_SHORT
                                    ).setAction(
                                        context.getString(
                                            R.string.string_revoke
                                        ), object : View.OnClickListener {
                                            override fun onClick(v: View?) {
                                                itemViewModel.insert(
                                                    find!!, result =
                                                    {}
                                                )

                                            }
                                        }
                                    ).show()

                                }
                            }

                        }


                    })

                holder

            }

        }


        return holder
    }

    /**
     * EMPTY and FOOTER rows have no data to bind. They return before getItem is called, which
     * matters because the footer position lies one past the end of the submitted list.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        if (getItemViewType(position) == EMPTY) {
            return
        }
        if (getItemViewType(position) == FOOTER) {
            return
        }
        val item = getItem(position) ?: return

        // A title row shows the group date plus whichever totals apply. The costSum and incomeSum
        // strings are parsed as BigDecimal for the comparisons.
        if (getItemViewType(position) == TITLE) {
            holder.itemView.findViewById<TextView>(R.id.txt_item_list_title_date)
                .text =
                MyDateUtils.longToFormatMDLocal(
                    holder.itemView.context,
                    item.date
                )
            // 月收支<支出：(0.00)，收入：(0.00)>
            if (BigDecimal(item.costSum)
                    .compareTo(BigDecimal.ZERO) > 0 && BigDecimal(item.incomeSum)
                    .compareTo(BigDecimal.ZERO) > 0
            ) {
                // Both totals are positive, so both views are shown. For example, costSum "12.5"
                // and incomeSum "30" fill the cost view and make the income view visible with its
                // own text.
                holder.itemView.findViewById<TextView>(R.id.txt_item_list_title_cost).text =
                    String.format(
                        holder.itemView.resources.getString(R.string.cost_sum),
                        MyNumUtils.getNumScaleTwoS(item.costSum)
                    )
                holder.itemView.findViewById<TextView>(R.id.txt_item_list_title_income).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.txt_item_list_title_income).text =
                    String.format(
                        holder.itemView.resources.getString(
                            R.string.income_sum,
                            MyNumUtils.getNumScaleTwoS(item.incomeSum)
                        )
                    )
                // 月收支<支出：(0.00)>
            } else if (BigDecimal(item.costSum)
                    .compareTo(BigDecimal.ZERO) > 0 && BigDecimal(item.incomeSum).equals(
                    BigDecimal.ZERO
                )
            ) {
                // Cost is positive and income compares equal to BigDecimal.ZERO, so the income
                // view is hidden and only the cost total is shown.
                holder.itemView.findViewById<TextView>(R.id.txt_item_list_title_income).visibility =
                    View.GONE

                holder.itemView.findViewById<TextView>(R.id.txt_item_list_title_cost).text =
                    String.format(
                        holder.itemView.resources.getString(R.string.cost_sum),
                        MyNumUtils.getNumScaleTwoS(item.costSum)
                    )
                // 月收支<收入：(0.00)>
            } else {
                // Every other combination lands here, including a zero cost. The income total is
                // written into the cost view, using the income_sum format, and the separate income
                // view is hidden.
                holder.itemView.findViewById<TextView>(R.id.txt_item_list_title_income).visibility =
                    View.GONE
                holder.itemView.findViewById<TextView>(R.id.txt_item_list_title_cost).text =
                    String.format(
                        holder.itemView.resources.getString(R.string.income_sum),
                        MyNumUtils.getNumScaleTwoS(item.incomeSum)
                    )
            }
        }
        // A content row shows the note, the kind's name and icon, and the amount with its sign.
        if (getItemViewType(position) == CONTENT) {
            // 消费内容
            holder.itemView.findViewById<TextView>(R.id.txt_item_list_note).text = item.note
            // Type 0 kinds are looked up in MyApplication.listCost and all other types in
            // listIncome. Each kind is matched by id, and the first match wins.
            if (item.type == 0) {
                for (kind in MyApplication.listCost) {
                    if (kind.id == item.kind) {

                        // Chinese system locales get the kind's title. Every other language gets
                        // enTitle.
                        if (Locale.getDefault().language == Locale.CHINESE.language) {
                            holder.itemView.findViewById<TextView>(R.id.txt_item_list_kind).text =
                                kind.title
                        } else {
                            holder.itemView.findViewById<TextView>(R.id.txt_item_list_kind).text =
                                kind.enTitle
                        }
                        holder.itemView.findViewById<ImageView>(R.id.image_item_list)
                            .setImageDrawable(ContextCompat.getDrawable(context, kind.imageId))
                        break
                    }
                }
            } else {
                for (kind in MyApplication.listIncome) {
                    if (kind.id == item.kind) {
                        if (Locale.getDefault().language == Locale.CHINESE.language) {
                            holder.itemView.findViewById<TextView>(R.id.txt_item_list_kind).text =
                                kind.title
                        } else {
                            holder.itemView.findViewById<TextView>(R.id.txt_item_list_kind).text =
                                kind.enTitle
                        }

                        holder.itemView.findViewById<ImageView>(R.id.image_item_list)
                            .setImageDrawable(ContextCompat.getDrawable(context, kind.imageId))
                        break
                    }
                }
            }
            // Type 0 formats the number with minus_num and type 1 with plus_num. No other type
            // value sets the amount text here.
            if (item.type == 0) {
                holder.itemView.findViewById<TextView>(R.id.txt_item_list_num).text =
                    String.format(
                        resources.getString(R.string.minus_num),
                        item.number
                    )
            }
            if (item.type == 1) {
                holder.itemView.findViewById<TextView>(R.id.txt_item_list_num).text =
                    String.format(
                        resources.getString(R.string.plus_num),
                        item.number
                    )
            }


        }
    }


    /**
     * Positions are classified in order. A list holding only the footer slot is the empty state,
     * the last position is the footer, and every other position is looked up in the submitted
     * list.
     */
    override fun getItemViewType(position: Int): Int {
        when {
            // itemCount is super.getItemCount() + 1, so 1 means the submitted list is empty. That
            // single row shows empty_cell instead of a footer.
            itemCount == 1 -> {
                return EMPTY
            }
            // With 3 submitted entries, itemCount is 4. Position 3 is the footer, and positions 0
            // to 2 go on to the isTop check.
            position == itemCount - 1 -> {
                return FOOTER
            }
            // Entries flagged isTop == 1 are the group headers that carry the totals. All other
            // entries are content rows.
            getItem(position).isTop == 1 -> {
                return TITLE
            }
            else -> {
                return CONTENT
            }
        }
    }

    /**
     * getItemViewType and onBindViewHolder depend on this extra position never being passed to
     * getItem.
     */
    override fun getItemCount(): Int {
        // one extra row for the footer
        return super.getItemCount() + 1
    }

}
