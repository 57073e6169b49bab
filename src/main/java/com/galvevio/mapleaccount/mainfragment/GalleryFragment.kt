/*
 * Shows a two-column staggered grid of photos fetched through NetWorkViewModel, with a
 * bottom-sheet search card for a keyword and a result size. onActivityCreated wires everything
 * once the view exists. Both view models are scoped to the activity, so the search terms, the last
 * scroll position and the fetched results outlive this fragment's view. The search button,
 * pull-to-refresh and a first-time load all call fetchDataByWordAndSize with the terms held in
 * MainViewModel. Results come back through the photoSearchItem observer, which refills the grid
 * and stops the spinner, while a failure listener stops the spinner when no results arrive.
 */
package com.galvevio.mapleaccount.mainfragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galvevio.mapleaccount.R
import com.galvevio.mapleaccount.network.GalleryAdapter
import com.galvevio.mapleaccount.network.NetWorkViewModel
import com.galvevio.mapleaccount.network.PhotoItem
import com.galvevio.mapleaccount.viewmodel.MainViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior

class GalleryFragment : Fragment() {

    private lateinit var mainViewModel: MainViewModel
    private lateinit var netWorkViewModel : NetWorkViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_gallery, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Getting both view models from requireActivity() rather than from the fragment lets their
        // state survive when this fragment is recreated after navigating away and back.
        netWorkViewModel = ViewModelProvider(requireActivity(),ViewModelProvider.AndroidViewModelFactory(requireActivity().application)).get(NetWorkViewModel::class.java)
        mainViewModel = ViewModelProvider(requireActivity(),ViewModelProvider.AndroidViewModelFactory(requireActivity().application)).get(MainViewModel::class.java)

        requireView().findViewById<Toolbar>(R.id.galleryToolbar).setNavigationIcon(R.drawable.ic_baseline_arrow_back_24)
        requireView().findViewById<Toolbar>(R.id.galleryToolbar).setNavigationOnClickListener(View.OnClickListener {
            findNavController().navigate(R.id.action_galleryFragment_to_toolFragment)
        })

        // The observer refills this same list object in place rather than submitting a new list,
        // then calls notifyDataSetChanged so the adapter redraws.
        var photoList: MutableList<PhotoItem> = mutableListOf()
        var galleryAdapter = GalleryAdapter()

        galleryAdapter.submitList(photoList)

        requireView().findViewById<RecyclerView>(R.id.recyclerViewGallery).adapter = galleryAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerViewGallery).layoutManager =
            StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL)


        // Observing with viewLifecycleOwner ties the callback to this view's lifetime. Each result
        // replaces every item through clear then addAll, so an empty result empties the grid.
        netWorkViewModel.photoSearchItem.observe(viewLifecycleOwner, Observer { photoSearchItem ->

            photoList.clear()

            photoList.addAll(photoSearchItem)
            galleryAdapter.notifyDataSetChanged()

            view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshGallery)?.isRefreshing = false
        })


        val bottomSheetBehavior = BottomSheetBehavior.from(requireView().findViewById<CardView>(R.id.cardSearchLayout))

        // The layout's original peek height is saved before the scroll listener can set it to 0,
        // so that scrolling up can restore it.
        var peekHeight = bottomSheetBehavior.peekHeight


        requireView().findViewById<RecyclerView>(R.id.recyclerViewGallery).addOnScrollListener(object :RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                if (recyclerView.layoutManager != null)
                {
                    val layoutManager = recyclerView.layoutManager
                    // getChildAt(0) is the first attached child and is null when the grid shows no
                    // items, so in that case nothing is recorded.
                    val topView = layoutManager?.getChildAt(0)

                    topView?.let {

                        mainViewModel.lastPosition = topView.top
                        mainViewModel.lastPosition = layoutManager.getPosition(topView)
                    }
                }
            }

            // Hide the search card while scrolling down, show it again when scrolling up
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if(dy > 0)
                {


                    view?.findViewById<CardView>(R.id.cardSearchLayout)?.let {

                        // A peek height of 0 together with STATE_COLLAPSED moves the card fully
                        // out of view. A dy of 0 goes to the else branch and shows the card again.
                        bottomSheetBehavior.peekHeight = 0
                        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED

                    }




                }else
                {



                    view?.findViewById<CardView>(R.id.cardSearchLayout)?.let {


                        bottomSheetBehavior.peekHeight = peekHeight
                        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED

                    }




                }

            }
        })

        if (requireView().findViewById<RecyclerView>(R.id.recyclerViewGallery).layoutManager != null)
        {

            // A negative lastPosition is skipped, so only a recorded position is restored.
            if (mainViewModel.lastPosition >= 0)
            {
                requireView().findViewById<RecyclerView>(R.id.recyclerViewGallery).layoutManager!!.scrollToPosition(mainViewModel.lastPosition)
            }
        }

        // The fields are filled from MainViewModel, so the last used terms reappear when the user
        // returns to this screen.
        requireView().findViewById<EditText>(R.id.editGallerySearchSize).setText(mainViewModel.gallerySearchSize.toString())
        requireView().findViewById<EditText>(R.id.editGallerySearchWord).setText(mainViewModel.gallerySearchKeyWord)

        requireView().findViewById<Button>(R.id.btnSearchImage).setOnClickListener(View.OnClickListener {

            val keyWord = view?.findViewById<EditText>(R.id.editGallerySearchWord)?.text.toString()
            val size = view?.findViewById<EditText>(R.id.editGallerySearchSize)?.text.toString()

            // An empty keyword keeps the previous stored keyword instead of clearing it. An empty
            // size field likewise keeps the previous size.
            if (keyWord.length > 0)
            {
                mainViewModel.gallerySearchKeyWord = keyWord
            }

            if (size.length > 0)
            {
                // Clamp the size to 1..100. For example, "250" becomes 100, "0" becomes 1 and "37"
                // stays 37; more digits than an Int holds, or no number, also become 100.
                val sizeNum = size.toIntOrNull() ?: 100
                if (sizeNum > 100)
                {
                    mainViewModel.gallerySearchSize = 100
                }else if (sizeNum < 1)
                {
                    mainViewModel.gallerySearchSize = 1
                }else
                {
                    mainViewModel.gallerySearchSize = sizeNum
                }


            }

            // Writing the stored values back shows what will actually be searched. For example, a
            // typed 250 reappears as 100, and a cleared keyword field gets the old keyword back.
            view?.findViewById<EditText>(R.id.editGallerySearchSize)?.setText(mainViewModel.gallerySearchSize.toString())
            view?.findViewById<EditText>(R.id.editGallerySearchWord)?.setText(mainViewModel.gallerySearchKeyWord)

            // The spinner is turned on by hand, because SwipeRefreshLayout shows it on its own
            // only for a swipe gesture. The observer or the failure listener turns it off.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshGallery).isRefreshing = true

            netWorkViewModel.fetchDataByWordAndSize(mainViewModel.gallerySearchKeyWord,mainViewModel.gallerySearchSize)

            // The keyboard is hidden after a search so that the results are not covered.
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view?.findViewById<EditText>(R.id.editGallerySearchWord)?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
        })

        // A null value means no result has been posted to the shared view model yet, so only the
        // first visit starts a load. Later visits reuse the cached results without a new request.
        if (netWorkViewModel.photoSearchItem.value == null)
        {
            val keyWord = mainViewModel.gallerySearchKeyWord
            netWorkViewModel.fetchDataByWordAndSize(keyWord,mainViewModel.gallerySearchSize)
        }



        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshGallery).setOnRefreshListener(object :SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {

                netWorkViewModel.fetchDataByWordAndSize(mainViewModel.gallerySearchKeyWord,mainViewModel.gallerySearchSize)
            }
        })

        // On failure the observer is not called, so this callback is what ends the spinner started
        // by a search or a swipe.
        netWorkViewModel.setFailResultListener(object :NetWorkViewModel.FailResult{
            override fun failResult() {
                view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshGallery)?.isRefreshing = false
            }
        })


    }

    override fun onResume() {
        super.onResume()


        // Hides any keyboard still open for the keyword field each time the fragment returns to
        // the foreground.
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view?.findViewById<EditText>(R.id.editGallerySearchWord)?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS);

    }


}
