/*
 * Lists stored images with a choose button each and marks the one chosen as drawer background. A
 * tap stores the image uri under "DrawImgUri" in the "settingData" preferences. It then passes the
 * bitmap and position to the registered ItemOnClickListener and rebinds all rows so the highlight
 * follows drawSelect. A long press can delete an image file only if it is neither stored uri and
 * its tag is not -1. After a confirmed, successful delete, MainViewModel reloads the photos.
 */
package com.galvevio.mapleaccount.mainadapter

import android.content.ContentResolver
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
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

class DrawLayoutPhotoRVAdapter(val context: Context, private val mainViewModel: MainViewModel) :
    ListAdapter<ImageSet, DrawLayoutPhotoRVAdapter.ViewHolder>(DiffCallBack) {
    //协助背景设为列表选中框
    private var drawSelect = 0

    /**
     * Only stores the position; the caller must trigger a rebind for the highlight to move.
     */
    fun setDrawSelect(position: Int) {
        this.drawSelect = position
    }

    //设置图像后的接口
    interface ItemOnClickListener {
        fun itemButtonClick(bitmap: Bitmap, position: Int)
    }

    /**
     * A tap before setOnItemClickListener has run throws, because this field is still
     * uninitialized.
     */
    private lateinit var itemOnClickListener: ItemOnClickListener

    //需要用到的SharedPreferences实例
    private val prefs: SharedPreferences = context.getSharedPreferences("settingData", Context.MODE_PRIVATE)


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    object DiffCallBack : DiffUtil.ItemCallback<ImageSet>() {

        override fun areItemsTheSame(oldItem: ImageSet, newItem: ImageSet): Boolean {
            // Rows match when the ImageSet objects are equal. Contents count as unchanged when the
            // uris match, so a new bitmap under the same uri does not rebind the row.
            return oldItem == newItem
        }


        override fun areContentsTheSame(oldItem: ImageSet, newItem: ImageSet): Boolean {
            return oldItem.uri == newItem.uri
        }

    }

    //将资源id转变为Uri
    private fun getUriByResourceId(context: Context): Uri {
        // Builds an android.resource uri for the built-in summerfield1920 drawable from its
        // package, type and entry names. It is the default for both stored uris, so with nothing
        // stored the built-in image counts as in use.
        val r: Resources = context.resources
        val uri: Uri =
            Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE).authority(
                r.getResourcePackageName(R.drawable.summerfield1920)
            ).appendPath(r.getResourceTypeName(R.drawable.summerfield1920)).appendPath(
                r.getResourceEntryName(R.drawable.summerfield1920)
            )
                .build()
        return uri
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.image_set_cell, parent, false)
        val holder = ViewHolder(view)

        // One editor is shared by every tap on this holder, and each put is written with apply.
        val editSetDrawImg = prefs.edit()
        holder.itemView.findViewById<Button>(R.id.btnSetImg).setOnClickListener {
            // The holder's position at tap time becomes the selection before the uri is stored and
            // the listener is called.
            drawSelect = holder.absoluteAdapterPosition
            editSetDrawImg.putString("DrawImgUri", getItem(drawSelect).uri.toString()).apply()
            itemOnClickListener.itemButtonClick(getItem(drawSelect).bitmap, drawSelect)
            notifyDataSetChanged()
        }
        holder.itemView.findViewById<Button>(R.id.btnSetImg).setOnLongClickListener {
            if (prefs.getString("IndexImgUri", getUriByResourceId(parent.context).toString()) !=
                getItem(holder.absoluteAdapterPosition).uri.toString()
            ) {
                if (prefs.getString(
                        "DrawImgUri",
                        getUriByResourceId(parent.context).toString()
                    ) != getItem(holder.absoluteAdapterPosition).uri.toString()
                ) {
                    // Images tagged -1 are refused with their own toast, and nothing is offered
                    // for deletion.
                    if (getItem(holder.absoluteAdapterPosition).tag != -1) {
                        // Nothing is deleted until the Snackbar action is pressed, and the item is
                        // looked up again at that moment.
                        Snackbar.make(it, "你确定要删除吗?", Snackbar.LENGTH_LONG).setAction("Yes") {
                            getItem(holder.absoluteAdapterPosition).uri.path?.let {
                                // A failed delete skips the reload, the toast and the rebind.
                                File(it).takeIf { file -> file.delete() }?.run {
                                    mainViewModel.loadAllPhoto()
                                    Toast.makeText(parent.context, "删除成功", Toast.LENGTH_SHORT).show()
                                    notifyDataSetChanged()
                                }
                            }
                        }.show()
                    } else {
                        Toast.makeText(parent.context, "初始照片无法删除", Toast.LENGTH_SHORT).show()
                        return@setOnLongClickListener true
                    }
                    return@setOnLongClickListener true
                }
            }
            // Reached when the image matches either stored uri, that is, when it is in use as
            // index or drawer image.
            Toast.makeText(parent.context, "抱歉，本图片已被选中，请检查侧边栏，请选择其他图片后再移除本图片", Toast.LENGTH_SHORT)
                .show()
            return@setOnLongClickListener true
        }
        return holder
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val imageBitmap = getItem(position).bitmap
        holder.itemView.findViewById<ImageView>(R.id.imageViewSet).setImageBitmap(imageBitmap)
        // Both branches clear the button text; only drawSelect gets red text and the
        // image_selector frame, while other rows lose their background.
        if (drawSelect == position) {
            holder.itemView.findViewById<Button>(R.id.btnSetImg).setTextColor(Color.RED)
            holder.itemView.findViewById<Button>(R.id.btnSetImg).text = ""
            holder.itemView.findViewById<Button>(R.id.btnSetImg).background =
                ContextCompat.getDrawable(MyApplication.context, R.drawable.image_selector)
        } else {
            holder.itemView.findViewById<Button>(R.id.btnSetImg).setTextColor(Color.WHITE)
            holder.itemView.findViewById<Button>(R.id.btnSetImg).text = ""
            holder.itemView.findViewById<Button>(R.id.btnSetImg).background = null
        }
    }

    fun setOnItemClickListener(itemOnClickListener: ItemOnClickListener) {
        this.itemOnClickListener = itemOnClickListener
    }
}
