/*
 * Shows a list of ItemWithTopSum rows in a RecyclerView as three kinds of cell: date title rows
 * (isTop == 1), entry rows, and a single empty placeholder when the list has no rows. getItemCount
 * reports one cell for an empty list, getItemViewType picks the cell kind from that count and the
 * row's isTop value, onCreateViewHolder inflates the matching layout and wires taps for entry
 * cells only, and onBindViewHolder fills the views. Edits go to EditActivity as intent extras;
 * deletes go through ItemViewModel, with a Snackbar whose action inserts the deleted item again.
 */
package com.galvevio.mapleaccount.mainadapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.galvevio.mapleaccount.EditActivity
import com.galvevio.mapleaccount.R
import com.galvevio.mapleaccount.entity.ItemWithTopSum
import com.galvevio.mapleaccount.entity.Kind
import com.galvevio.mapleaccount.room.ItemViewModel
import com.galvevio.mapleaccount.util.MyApplication
import com.galvevio.mapleaccount.util.MyDateUtils
import com.google.android.material.snackbar.Snackbar

import java.math.BigDecimal
import java.util.Locale

/**
 * Adapter positions map one-to-one onto list indexes, except for an empty list, where position 0
 * is the placeholder cell and has no list entry.
 */
class QueryRecyclerAdapter(val context:Context,val list:List<ItemWithTopSum>, private val itemViewModel: ItemViewModel):RecyclerView.Adapter<QueryRecyclerAdapter.MyViewHolder>(){

    /**
     * View type codes returned by getItemViewType; onCreateViewHolder handles CONTENT through its
     * else branch, so any unknown code also gets an entry layout.
     */
    companion object{
        private const val CONTENT = 0
        private const val TITLE = 1
        private const val EMPTY = 2
    }

    inner class MyViewHolder(itemView: View):RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        /**
         * Only the entry branch assigns holder, because the title and empty branches return early,
         * so the final return always sees a value.
         */
        val holder: MyViewHolder
        when(viewType){
            TITLE->{
                val v = LayoutInflater.from(parent.context).inflate(R.layout.rv_item_list_title, parent, false)
                return MyViewHolder(v)
            }
            EMPTY->{
                val v = LayoutInflater.from(parent.context).inflate(R.layout.empty_cell, parent, false)
                return MyViewHolder(v)
            }
            else->{
                //找到ContentView
                val v = LayoutInflater.from(parent.context).inflate(R.layout.rv_item_list, parent, false)
                holder = MyViewHolder(v)
                //为contentEdit设置onclicklistener，跳转编辑页面
                v.findViewById<ConstraintLayout>(R.id.contentEdit).setOnClickListener {
                    // The position is read when the click happens, not when the holder is created,
                    // so a reused holder acts on the row it currently shows; a row being
                    // removed or rebound has none, and the tap is ignored.
                    if (holder.absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                    val itemWithTopSum: ItemWithTopSum = list[holder.absoluteAdapterPosition]
                    // The intent is started from MyApplication.context rather than an Activity,
                    // and starting an activity from a non-activity context needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    val editIntent = Intent(MyApplication.context, EditActivity::class.java).apply{
                        // The extra keys are plain strings, so whatever reads them must use the
                        // same spellings.
                        putExtra("type",itemWithTopSum.type)
                        putExtra("note",itemWithTopSum.note)
                        putExtra("number",itemWithTopSum.number)
                        putExtra("kind",itemWithTopSum.kind)
                        putExtra("id",itemWithTopSum.id)
                        putExtra("date",itemWithTopSum.date)
                        putExtra("flag",itemWithTopSum.flag)
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    MyApplication.context.startActivity(editIntent)
                }
                //为contentDelete设置onclickListener，删除
                v.findViewById<ConstraintLayout>(R.id.contentDelete).setOnClickListener { view ->
                    //获取item
                    if (holder.absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                    // The row's id is used to fetch the stored item, and the delete and the undo
                    // both act on that fetched item rather than on the displayed row.
                    itemViewModel.findItemById(list[holder.absoluteAdapterPosition].id){item->
                        //删除item
                        // A second tap on a row already deleted finds nothing to delete.
                        itemViewModel.delete(item ?: return@findItemById){
                            //做出snackbar提示
                            val snackbar = Snackbar.make(view,context.getString(R.string.string_have_delete_a_item),Snackbar.LENGTH_SHORT)
                                .setAction(context.getString(R.string.cancel)){
                                    // Undo inserts the same item object that was deleted, so it
                                    // carries the same field values.
                                    itemViewModel.insert(item){

                                    }
                                }
                            snackbar.show()
                        }

                    }


                }

            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // This check must come before list[position], because for an empty list position 0 has no
        // entry and indexing would throw.
        if(holder.itemViewType == EMPTY)
            return
        //取得数据
        val itemWithTopSum:ItemWithTopSum = list[position]
        when(holder.itemViewType){
            TITLE->{
                holder.itemView.findViewById<TextView>(R.id.txt_item_list_title_date).text = MyDateUtils.longToFormatYYYYMMDD(itemWithTopSum.date)
                // The two sums decide the layout: for example, a cost of 12.50 with an income of 0
                // takes the second branch, shows "12.5" after stripTrailingZeros and hides the
                // income view. A cost of 0 with an income of 30 falls to the last branch, which
                // shows the income in the cost view. Both sums at zero also end there and show an
                // income of 0.
                if(BigDecimal(itemWithTopSum.costSum) > BigDecimal.ZERO && BigDecimal(itemWithTopSum.incomeSum) > BigDecimal.ZERO){
                    holder.itemView.findViewById<TextView>(R.id.txt_item_list_title_cost).text = String.format(holder.itemView.resources.getString(R.string.cost_sum),BigDecimal(itemWithTopSum.costSum).stripTrailingZeros().toPlainString())
                    // A recycled holder may have had its income view hidden by a one-sided day.
                    holder.itemView.findViewById<TextView>(R.id.txt_item_list_title_income).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.txt_item_list_title_income).text = String.format(holder.itemView.resources.getString(R.string.income_sum,BigDecimal(itemWithTopSum.incomeSum).stripTrailingZeros().toPlainString()))
                }else if(BigDecimal(itemWithTopSum.costSum) > BigDecimal.ZERO && BigDecimal(itemWithTopSum.incomeSum).compareTo(BigDecimal.ZERO) == 0){
                    holder.itemView.findViewById<TextView>(R.id.txt_item_list_title_income).visibility = View.GONE
                    holder.itemView.findViewById<TextView>(R.id.txt_item_list_title_cost).text = String.format(holder.itemView.resources.getString(R.string.cost_sum),BigDecimal(itemWithTopSum.costSum).stripTrailingZeros().toPlainString())
                }else{
                    holder.itemView.findViewById<TextView>(R.id.txt_item_list_title_income).visibility = View.GONE
                    holder.itemView.findViewById<TextView>(R.id.txt_item_list_title_cost).text = String.format(holder.itemView.resources.getString(R.string.income_sum),BigDecimal(itemWithTopSum.incomeSum).stripTrailingZeros().toPlainString())
                }
            }
            CONTENT->{
                holder.itemView.findViewById<TextView>(R.id.txt_item_list_note).text = itemWithTopSum.note
                //取得kind
                var kind:Kind? = null
                // Type 0 rows take their kind from the cost kinds, and every other type takes it
                // from the income kinds, matched by id; when no kind matches, the kind text and
                // image are left as they are.
                if (itemWithTopSum.type == 0){
                    kind = MyApplication.listCost.firstOrNull { it -> it.id == itemWithTopSum.kind }
                }else{
                    kind = MyApplication.listIncome.firstOrNull{it -> it.id == itemWithTopSum.kind }
                }
                if (kind != null) {
                    // Only a Chinese default locale shows title; every other language shows
                    // enTitle.
                    if(Locale.getDefault().language == Locale.CHINESE.language){
                        holder.itemView.findViewById<TextView>(R.id.txt_item_list_kind).text = kind.title
                    }else{
                        holder.itemView.findViewById<TextView>(R.id.txt_item_list_kind).text = kind.enTitle
                    }
                    holder.itemView.findViewById<ImageView>(R.id.image_item_list).setImageDrawable(ContextCompat.getDrawable(holder.itemView.context,kind.imageId))
                }
                // Only types 0 and 1 set the amount text, with a minus or a plus format; any other
                // type leaves it unchanged.
                if(itemWithTopSum.type == 0){
                    holder.itemView.findViewById<TextView>(R.id.txt_item_list_num).text = String.format(holder.itemView.context.getString(R.string.minus_num),itemWithTopSum.number)
                }
                if(itemWithTopSum.type == 1){
                    holder.itemView.findViewById<TextView>(R.id.txt_item_list_num).text = String.format(holder.itemView.context.getString(R.string.plus_num),itemWithTopSum.number)
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // A count of one means either an empty list, which gives the placeholder, or a list with
        // exactly one row, which is typed by its isTop value like any other row.
        if(itemCount == 1){
            return when {
                list.isEmpty() -> {
                    EMPTY
                }
                list[position].isTop == 1 -> {
                    TITLE
                }else -> {
                    CONTENT
                }
            }
        }else{
            return when{
                list[position].isTop == 1 -> {
                    TITLE
                }else->{
                    CONTENT
                }
            }
        }
    }

    /**
     * An empty list still reports one cell so that the placeholder is shown; for example, an empty
     * list gives 1 and a list of 5 rows gives 5.
     */
    override fun getItemCount(): Int {
        return if (list.isEmpty()){
            1
        }else{
            list.size
        }
    }
}
