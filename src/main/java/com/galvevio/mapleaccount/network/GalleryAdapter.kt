/*
 * Grid of search thumbnails. Each cell loads previewURL with Glide, and a tap navigates to the
 * photo screen with the whole current list and the tapped position in a bundle. DiffCallBack is
 * public so ViewPager2ImageAdapter diffs the same way. Two items are the same photo when their
 * pageUrl matches, and unchanged only when every field is equal.
 */
package com.galvevio.mapleaccount.network

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.galvevio.mapleaccount.R

class GalleryAdapter : ListAdapter<PhotoItem, GalleryAdapter.ViewHolder>(DiffCallBack) {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    object DiffCallBack : DiffUtil.ItemCallback<PhotoItem>() {
        override fun areItemsTheSame(oldItem: PhotoItem, newItem: PhotoItem): Boolean {
            return oldItem.pageUrl == newItem.pageUrl
        }

        override fun areContentsTheSame(oldItem: PhotoItem, newItem: PhotoItem): Boolean {
            // Data-class equality compares all five strings, so a new preview or image URL redraws
            // the cell.
            return oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.gallery_cell, parent, false)
        val holder = ViewHolder(view)
        // 点击打开大图浏览, 传入当前整个列表和位置
        holder.itemView.setOnClickListener {
            val bundle = Bundle()
            // The list is copied into an ArrayList because putParcelableArrayList needs one and
            // currentList is a read-only List. The keys "PhotoList" and "PhotoPosition" must match
            // what the photo screen reads.
            bundle.putParcelableArrayList("PhotoList", ArrayList(currentList))
            bundle.putInt("PhotoPosition", holder.absoluteAdapterPosition)
            it.findNavController().navigate(R.id.action_galleryFragment_to_photoFragment, bundle)
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Glide.with(holder.itemView).load(getItem(position).previewURL)
            .into(holder.itemView.findViewById<ImageView>(R.id.imageViewGalleryCell))
    }
}
