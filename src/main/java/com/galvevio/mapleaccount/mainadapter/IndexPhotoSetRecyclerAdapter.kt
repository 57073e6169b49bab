/*
 * Shows picture sets as rows where a tap makes a picture the index background and a long press
 * offers to delete its file. The chosen row lives in indexSelect. A tap writes the picture's uri
 * to the "settingData" preferences, passes its bitmap to the registered listener and redraws every
 * row so only the chosen one stays highlighted. A long press reads the same preferences, with the
 * bundled drawable's uri as fallback, to refuse deleting a picture in use; after a file is removed
 * it asks MainViewModel to reload photos. setOnItemClickListener must be called before the first
 * tap.
 */
package com.galvevio.mapleaccount.mainadapter

import android.content.ContentResolver
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.galvevio.mapleaccount.R
import com.galvevio.mapleaccount.entity.ImageSet
import com.galvevio.mapleaccount.util.MyApplication
import com.galvevio.mapleaccount.viewmodel.MainViewModel
import com.google.android.material.snackbar.Snackbar
import java.io.File

class IndexPhotoSetRecyclerAdapter(val context: Context,
                                   internal val mainViewModel: MainViewModel
) :
    ListAdapter<ImageSet, IndexPhotoSetRecyclerAdapter.SetViewHolder>(DiffCallBack) {
    /**
     * Holds "IndexImgUri" and "DrawImgUri", the uri strings of the pictures in use; a missing key
     * is read as the bundled default picture.
     */
    internal val prefs: SharedPreferences = context.getSharedPreferences("settingData", Context.MODE_PRIVATE)
    /**
     * Row drawn highlighted; it starts at 0, so the first row is highlighted until setSelect or a
     * tap changes it.
     */
    private var indexSelect = 0

    interface ItemOnClickListener {
        fun itemButtonClick(bitmap: Bitmap, position: Int)
    }

    /**
     * Being lateinit, reading it in the tap handler before setOnItemClickListener has run throws.
     */
    private lateinit var itemOnClickListener: ItemOnClickListener

    inner class SetViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun setOnItemClickListener(itemOnClickListener: ItemOnClickListener) {
        this.itemOnClickListener = itemOnClickListener
    }

    fun setSelect(position: Int) {
        indexSelect = position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SetViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.image_set_cell, parent, false)
        val holder = SetViewHolder(view)

        // One editor per holder, reused by every tap on that holder; apply commits each change
        // asynchronously.
        val edit = prefs.edit()

        view.findViewById<Button>(R.id.btnSetImg).setOnClickListener {
            // The position is read at tap time because holders are recycled across rows; a row
            // being removed has none, and the tap is ignored.
            if (holder.absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            indexSelect = holder.absoluteAdapterPosition
            edit.putString("IndexImgUri", getItem(indexSelect).uri.toString())
            edit.apply()
            itemOnClickListener.itemButtonClick(getItem(indexSelect).bitmap, indexSelect)
            // Redraws all rows, so the row highlighted before loses its background as well.
            notifyDataSetChanged()
            Log.e("TAG", "btnSetIndex: " + holder.absoluteAdapterPosition)
        }

        view.findViewById<Button>(R.id.btnSetImg).setOnLongClickListener {
            // Returning true consumes the long press, so the tap handler does not also run for the
            // same press.
            if (holder.absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnLongClickListener true
            // An image currently used as index or drawer background cannot be removed
            if (prefs.getString("IndexImgUri", getUriByResourceId(parent.context).toString()) == getItem(holder.absoluteAdapterPosition).uri.toString()
                ||
                prefs.getString("DrawImgUri", getUriByResourceId(parent.context).toString()) == getItem(holder.absoluteAdapterPosition).uri.toString()
            ){
                Toast.makeText(parent.context, "抱歉，本图片已被选中，请选择其他图片后再移除本图片", Toast.LENGTH_SHORT).show()
                return@setOnLongClickListener true
            }else{
                Log.e("TAG", "onCreateViewHolder: 这是长按")
                // A tag of -1 leads only to the cannot-delete message; any other tag may be
                // deleted after confirmation.
                if (getItem(holder.absoluteAdapterPosition).tag != -1) {
                    // The pressed row's picture is kept now: by the time Yes is tapped the holder
                    // may show another row.
                    val chosen = getItem(holder.absoluteAdapterPosition)
                    Snackbar.make(it, "你确定要删除吗?", Snackbar.LENGTH_LONG)
                        .setAction("Yes") {
                            // The file is located from the uri's path part alone, and nothing else
                            // happens unless delete returns true.
                            val file = File(chosen.uri.path.toString())
                            if (file.delete()) {
                                // The list is not edited here; removal relies on loadAllPhoto,
                                // while notifyDataSetChanged only redraws the items the adapter
                                // already holds.
                                mainViewModel.loadAllPhoto()
                                Toast.makeText(parent.context, "删除成功", Toast.LENGTH_SHORT).show()
                                notifyDataSetChanged()
                            }
                        }.show()

                } else {
                    Toast.makeText(parent.context, "初始照片无法删除", Toast.LENGTH_SHORT).show()
                }
                return@setOnLongClickListener true
            }


        }

        return holder
    }

    override fun onBindViewHolder(holder: SetViewHolder, position: Int) {
        val bitmap = getItem(position).bitmap
        Log.e("TAG", "width: ${bitmap.width}")
        holder.itemView.findViewById<ImageView>(R.id.imageViewSet)
            .setImageBitmap(bitmap)
        // Both branches set colour, text and background, since a recycled holder may still carry
        // the other row's state.
        if (indexSelect == position){
            holder.itemView.findViewById<Button>(R.id.btnSetImg).setTextColor(Color.RED)
            holder.itemView.findViewById<Button>(R.id.btnSetImg).text = ""
            holder.itemView.findViewById<Button>(R.id.btnSetImg).background = ContextCompat.getDrawable(MyApplication.context, R.drawable.image_selector)
        }else{
            holder.itemView.findViewById<Button>(R.id.btnSetImg).setTextColor(Color.WHITE)
            holder.itemView.findViewById<Button>(R.id.btnSetImg).text = ""
            holder.itemView.findViewById<Button>(R.id.btnSetImg).background = null
        }
    }

    /**
     * Rows match only when the whole ImageSet is equal, and a matched pair counts as unchanged
     * when its uri is the same.
     */
    object DiffCallBack : DiffUtil.ItemCallback<ImageSet>() {
        override fun areItemsTheSame(oldItem: ImageSet, newItem: ImageSet): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: ImageSet, newItem: ImageSet): Boolean {
            return oldItem.uri == newItem.uri
        }
    }

    internal fun getUriByResourceId(context: Context): Uri {
        val resources = context.resources
        return Uri.Builder()
            .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
            .authority(resources.getResourcePackageName(R.drawable.summerfield1920))
            .appendPath(resources.getResourceTypeName(R.drawable.summerfield1920))
            .appendPath(resources.getResourceEntryName(R.drawable.summerfield1920))
            .build()
    }
}
