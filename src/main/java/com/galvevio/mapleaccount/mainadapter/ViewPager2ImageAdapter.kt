/*
 * Pages through search photos at full size. Each page is a PhotoView into which Glide loads the
 * item's largeImageURL. The adapter reuses GalleryAdapter's DiffCallBack, so items match by
 * pageUrl and are diffed the same way as in the gallery grid. The holder keeps no view references
 * and looks up the PhotoView on every bind.
 */
package com.galvevio.mapleaccount.mainadapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.galvevio.mapleaccount.R
import com.galvevio.mapleaccount.network.GalleryAdapter
import com.galvevio.mapleaccount.network.PhotoItem
import uk.co.senab.photoview.PhotoView

class ViewPager2ImageAdapter :
    ListAdapter<PhotoItem, ViewPager2ImageAdapter.PagerPhotoViewHolder>(GalleryAdapter.DiffCallBack) {

    class PagerPhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PagerPhotoViewHolder {
        return PagerPhotoViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.pager_photo_cell, parent, false)
        )
    }

    override fun onBindViewHolder(holder: PagerPhotoViewHolder, position: Int) {
        // Glide.with(itemView) ties the load to the view's host lifecycle. Loading into a recycled
        // view replaces that view's earlier request, so stale images do not land on a reused page.
        Glide.with(holder.itemView).load(getItem(position).largeImageURL)
            .into(holder.itemView.findViewById<PhotoView>(R.id.imageViewPagerCell))
    }
}
