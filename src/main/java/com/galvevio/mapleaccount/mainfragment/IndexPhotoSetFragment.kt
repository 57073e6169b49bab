/*
 * Shows a two-column grid of the photos held by a shared MainViewModel and lets the user preview
 * one as the index picture. When the photo list arrives or changes, the grid is refilled and the
 * image whose uri matches the "IndexImgUri" preference is highlighted and shown in the preview.
 * Tapping a grid item only swaps the preview bitmap. The close icon navigates back to the settings
 * screen, and the insert button opens the system document picker for images.
 */
package com.galvevio.mapleaccount.mainfragment

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvevio.mapleaccount.R
import com.galvevio.mapleaccount.entity.ImageSet
import com.galvevio.mapleaccount.mainadapter.IndexPhotoSetRecyclerAdapter
import com.galvevio.mapleaccount.util.MyFileUtils
import com.galvevio.mapleaccount.viewmodel.MainViewModel

class IndexPhotoSetFragment : Fragment() {
    private lateinit var mainViewModel: MainViewModel
    private lateinit var imageSetRecyclerAdapter: IndexPhotoSetRecyclerAdapter
    /**
     * The adapter receives this same list object once; later updates change it in place and call
     * notifyDataSetChanged instead of submitting a new list.
     */
    private val myList = ArrayList<ImageSet>()
    private lateinit var prefs: SharedPreferences

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_index_photo_set, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Must be assigned before the observer is registered, because the observer reads
        // "IndexImgUri" from these preferences on every change.
        prefs = requireContext().getSharedPreferences("settingData", Context.MODE_PRIVATE)

        // Scoped to the activity, so the photo list is shared with other fragments of that
        // activity and outlives this fragment's view.
        mainViewModel =
            ViewModelProvider(
                requireActivity(),
                ViewModelProvider.AndroidViewModelFactory(requireActivity().application)
            ).get(
                MainViewModel::class.java
            )

        imageSetRecyclerAdapter = IndexPhotoSetRecyclerAdapter(requireContext(), mainViewModel)

        requireView().findViewById<RecyclerView>(R.id.recyclerViewIndexPhotoSet).apply {
            adapter = imageSetRecyclerAdapter
            layoutManager = GridLayoutManager(requireContext(), 2)
        }

        imageSetRecyclerAdapter.submitList(myList)

        // The observer is tied to the view's lifecycle, so each visit adds only its own and it
        // goes with the view.
        mainViewModel.photoList.observe(viewLifecycleOwner, object : Observer<List<ImageSet>> {
            override fun onChanged(t: List<ImageSet>?) {
                // If the view is already gone, requireView() below would throw, so the update is
                // dropped.
                if (view == null)
                    return


                t?.run {

                    myList.clear()
                    myList.addAll(t)

                    this.run {
                        // Find the image currently saved as the index picture
                        var setImg: ImageSet? = null
                        for (imageSet in myList) {
                            // The preference is read again for each element. With no stored value,
                            // the default is the uri of R.drawable.image_base, so a match then
                            // needs that resource uri to be in the list. For example, if the
                            // stored uri equals the third item's uri, setImg is that item and
                            // selectedPosition is 2.
                            if (imageSet.uri.toString() == prefs.getString(
                                    "IndexImgUri",
                                    MyFileUtils.getResourceUri(
                                        requireContext(),
                                        R.drawable.image_base
                                    ).toString()
                                )
                            ) {
                                setImg = imageSet
                                break
                            }
                        }
                        // This index drives both the adapter's highlighted item and the preview
                        // bitmap; with no match (-1) nothing is highlighted and the preview is left.
                        val selectedPosition = myList.indexOf(setImg)

                        imageSetRecyclerAdapter.setSelect(selectedPosition)
                        if (selectedPosition >= 0) requireView().findViewById<ImageView>(R.id.imageViewIndexPre)
                            .setImageBitmap(
                                myList[selectedPosition].bitmap
                            )
                        imageSetRecyclerAdapter.notifyDataSetChanged()
                    }


                }

            }
        })

        // Loads only when the LiveData has no value yet, so revisiting this screen reuses the list
        // already held by the activity-scoped view model.
        if (mainViewModel.photoList.value == null) {
            mainViewModel.loadAllPhoto()
        }

        imageSetRecyclerAdapter.run {
            setOnItemClickListener(object : IndexPhotoSetRecyclerAdapter.ItemOnClickListener {
                // Only the preview changes here; position is unused, and neither the adapter's
                // selection nor the stored preference is updated.
                override fun itemButtonClick(bitmap: Bitmap, position: Int) {
                    requireView().findViewById<ImageView>(R.id.imageViewIndexPre)
                        .setImageBitmap(bitmap)
                }

            })
        }

        requireView().findViewById<ImageView>(R.id.indexFragemntSetClose).apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    // Leaves this screen through the navigation graph action to the settings
                    // fragment.
                    findNavController().navigate(R.id.action_indexPhotoSetFragment_to_settingFragment)

                }

            })
        }

        requireView().findViewById<Button>(R.id.btnIndexInsertImage).apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                    intent.type = "image/*"

                    // The picked image is delivered to the host activity
                    activity?.startActivityForResult(
                        intent,
                        69
                    )
                }

            })
        }

    }


}
