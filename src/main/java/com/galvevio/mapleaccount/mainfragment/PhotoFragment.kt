/*
 * Shows a full-screen pager of photos and lets the user save or open the current one. The
 * PhotoItem list and start index come from the fragment arguments and feed a ViewPager2 and a
 * "current/total" counter. The close button on the toolbar navigates back to the gallery. Saving
 * copies the bitmap on the current page into MediaStore, after requesting write permission below
 * Android Q with request code 123. That code is matched in onRequestPermissionsResult, which then
 * runs the same save. The other button opens the item's pageUrl through an ACTION_VIEW intent.
 */
package com.galvevio.mapleaccount.mainfragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.core.view.get
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.galvevio.mapleaccount.R
import com.galvevio.mapleaccount.mainadapter.ViewPager2ImageAdapter
import com.galvevio.mapleaccount.network.PhotoItem

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import uk.co.senab.photoview.PhotoView

class PhotoFragment : Fragment() {

    /**
     * Backs the adapter, the counter and both buttons, and is indexed by the pager's currentItem.
     */
    private val photoList: ArrayList<PhotoItem> = arrayListOf()


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_photo, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Cleared first so that running this setup again on the same instance does not append the
        // argument list a second time.
        photoList.clear()

        //    设置图标
        requireView().findViewById<androidx.appcompat.widget.Toolbar>(R.id.gallaryViewPagerToolBar)
            .setNavigationIcon(R.drawable.ic_baseline_close_24)
        requireView().findViewById<androidx.appcompat.widget.Toolbar>(R.id.gallaryViewPagerToolBar)
            .setNavigationOnClickListener {
                findNavController().navigate(R.id.action_photoFragment_to_galleryFragment)
            }


        // Stays 0 with no arguments, and getInt also yields 0 when the key is absent, so the pager
        // then opens on the first photo.
        var photoPosition = 0
        arguments?.let {
            val photoItems = it.getParcelableArrayList<PhotoItem>("PhotoList")
            if (photoItems != null) {
                photoList.addAll(photoItems)
            }
            photoPosition = it.getInt("PhotoPosition")

        }
        val viewPagerAdapter = ViewPager2ImageAdapter()
        requireView().findViewById<ViewPager2>(R.id.viewPager2).adapter = viewPagerAdapter
        viewPagerAdapter.submitList(photoList)
        // Passing false jumps straight to the requested page instead of animating through the
        // earlier ones.
        requireView().findViewById<ViewPager2>(R.id.viewPager2).setCurrentItem(photoPosition, false)
        requireView().findViewById<ViewPager2>(R.id.viewPager2)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                // Rebuilds the counter as 1-based, so position 0 of 5 photos reads "1/5".
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    requireView().findViewById<TextView>(R.id.txtImagePositon).text = ""
                    requireView().findViewById<TextView>(R.id.txtImagePositon)
                        .append((position + 1).toString())
                    requireView().findViewById<TextView>(R.id.txtImagePositon).append("/")
                    requireView().findViewById<TextView>(R.id.txtImagePositon)
                        .append(photoList.size.toString())
                }
            })
        // Written directly because the callback is registered after setCurrentItem, so the initial
        // page is not guaranteed to be reported through it.
        requireView().findViewById<TextView>(R.id.txtImagePositon).text = ""
        requireView().findViewById<TextView>(R.id.txtImagePositon).append((photoPosition + 1).toString())
        requireView().findViewById<TextView>(R.id.txtImagePositon).append("/")
        requireView().findViewById<TextView>(R.id.txtImagePositon).append(photoList.size.toString())

        requireView().findViewById<Button>(R.id.btnSaveImage).setOnClickListener {
//            高版本不需要存储权限
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q &&
                ContextCompat.checkSelfPermission(requireContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                != PackageManager.PERMISSION_GRANTED
            ) {

                // The result arrives in onRequestPermissionsResult, which acts only on this same
                // code 123.
                requestPermissions(
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), 123
                )

            } else {
                viewLifecycleOwner.lifecycleScope.launch {
                    saveImage()
                }
            }
        }

        requireView().findViewById<Button>(R.id.btnGetHighLevelImage).setOnClickListener {
            // Uses whichever page is showing when the button is tapped.
            val imageUrl = photoList[requireView().findViewById<ViewPager2>(R.id.viewPager2).currentItem].pageUrl

            val uri = Uri.parse(imageUrl)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = uri
            requireContext().startActivity(intent)

        }
    }

    /**
     * Runs on the IO dispatcher and reads the bitmap from the page view currently showing. The
     * view holder is found by adapter position in the RecyclerView that is the ViewPager2's first
     * child. The toasts are posted back through MainScope, since this block is off the main
     * thread.
     */
    private suspend fun saveImage() {
        withContext(Dispatchers.IO) {
            val imagePosition = requireView().findViewById<ViewPager2>(R.id.viewPager2).currentItem
            //  拿到ViewPager2内部的RecyclerView
            val recyclerView = requireView().findViewById<ViewPager2>(R.id.viewPager2)[0] as RecyclerView

            val imageView=(recyclerView.findViewHolderForAdapterPosition(imagePosition)
                    as ViewPager2ImageAdapter.PagerPhotoViewHolder).itemView.findViewById<PhotoView>(
                R.id.imageViewPagerCell
            )

            // Takes the drawable the PhotoView is displaying, so what is saved is the image as
            // loaded into the page.
            val bitmap = imageView.drawable.toBitmap()
            // The title is the first comma-separated tag plus a random number from 0 to 10, so
            // tags "cat,animal" give a title such as "cat7". The full tag string becomes the
            // description. insertImage returns null on failure.
            if (MediaStore.Images.Media.insertImage(requireContext().contentResolver,
                    bitmap,
                    photoList[imagePosition].tags.split(",")[0] + (0..10).random(),
                    photoList[imagePosition].tags
                ) == null
            )
                MainScope().launch {
                    Toast.makeText(requireContext(), "存储失败", Toast.LENGTH_SHORT).show() }
            else
                MainScope().launch {
                    Toast.makeText(requireContext(), "存储成功", Toast.LENGTH_SHORT).show()
                }
        }

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.e("TAG", "onRequestPermissionsResult: $requestCode")
        if (requestCode == 123) {
            // An empty grantResults array, as when the request is cancelled, is treated the same
            // as a denial.
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(requireContext(),"存储失败，请打开存储权限",Toast.LENGTH_SHORT).show()
            } else {
                // When permission is granted, the save proceeds along the same path as a tap on
                // Android Q and later.
                lifecycleScope.launch {
                    saveImage()
                }
            }
        }
    }
}
