/*
 * Shows the home screen: income, cost and surplus totals with their date-interval titles, a list
 * of summed entries, and a header image, with all figures read from MainViewModel. onCreateView
 * only inflates the layout and looks up the views. onActivityCreated then gets both view models,
 * sets MainViewModel's date range from the "indexDataRange" preference, and fills the views once.
 * After that, getNewData re-reads the same MainViewModel properties whenever ItemViewModel.allList
 * changes or the user swipes to refresh. The toolbar opens the activity's drawer or navigates to
 * the chart destination, and the floating button starts EditActivity.
 */
package com.galvevio.mapleaccount.mainfragment

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galvevio.mapleaccount.EditActivity
import com.galvevio.mapleaccount.R
import com.galvevio.mapleaccount.mainadapter.IndexRecyclerAdapter
import com.galvevio.mapleaccount.room.ItemViewModel
import com.galvevio.mapleaccount.util.MyFileUtils
import com.galvevio.mapleaccount.viewmodel.MainViewModel
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.io.FileNotFoundException
import java.util.Date

class IndexFragment : Fragment() {
    private lateinit var recyclerViewMain: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var itemViewModel: ItemViewModel
    private lateinit var indexRecyclerAdapter: IndexRecyclerAdapter
    private lateinit var floatingActionButton: FloatingActionButton
    private lateinit var mainViewModel: MainViewModel
    private lateinit var mIndexToolBar: Toolbar
    /**
     * Private "settingData" preferences, the source of the "indexDataRange" choice and of the
     * "IndexImgUri" header image.
     */
    private lateinit var prefs: SharedPreferences
    private var currentTime: Long = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_index, container, false)
        recyclerViewMain = view.findViewById(R.id.recycler_main)
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_main)
        floatingActionButton = view.findViewById(R.id.fab_main)
        mIndexToolBar = view.findViewById(R.id.indexToolBar)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The owner is the activity, not this fragment, so both view models are shared with the
        // activity's other fragments and outlive this fragment's view.
        itemViewModel = ViewModelProvider(
            requireActivity(), ViewModelProvider
                .AndroidViewModelFactory(requireActivity().application)
        )
            .get(ItemViewModel::class.java)
        prefs = requireContext().getSharedPreferences("settingData", Context.MODE_PRIVATE)
        mainViewModel =
            ViewModelProvider(requireActivity(),
                ViewModelProvider.AndroidViewModelFactory(
                    requireActivity().application
                )
            )
                .get(MainViewModel::class.java)
        indexRecyclerAdapter = IndexRecyclerAdapter(requireContext(), itemViewModel)

        with(mIndexToolBar) {
            this.setNavigationIcon(R.drawable.ic_baseline_menu_24)
            inflateMenu(R.menu.toolbar)
            setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.toolbarChart -> {
                        // Returning true marks the chart item as handled. Any other item returns
                        // false and is left to other handlers.
                        findNavController().navigate(R.id.action_indexFragment_to_chartFragment);true
                    }
                    else -> false
                }
            }
            setNavigationOnClickListener {
                // The lookup goes through the host activity, so the result is null when its layout
                // has no drawerLayout. The click then does nothing, and an already open drawer is
                // left alone.
                val drawerLayout: DrawerLayout? =
                    requireActivity().findViewById(R.id.drawerLayout)
                if (drawerLayout != null) {
                    if (!drawerLayout.isOpen) drawerLayout.open()
                }
            }


        }

        currentTime = Date().time

        recyclerViewMain.layoutManager = LinearLayoutManager(requireActivity())
        recyclerViewMain.adapter = indexRecyclerAdapter

        // A missing key defaults to 1, the month range. A stored value outside 0..3 calls no
        // setter and leaves MainViewModel on whatever range it already had.
        when (prefs.getInt("indexDataRange", 1)) {
            0 -> mainViewModel.setWeek()
            1 -> mainViewModel.setMonth()
            2 -> mainViewModel.setYear()
            3 -> mainViewModel.setTotal()
        }
        // This first fill repeats getNewData without its commit callback. That is fine here
        // because the adapter holds no earlier list to compare sizes against.
        requireView().findViewById<TextView>(R.id.txtIncomeTitle).text =
            mainViewModel.dateIntervalIncome
        requireView().findViewById<TextView>(R.id.txtCostTitle).text =
            mainViewModel.dateIntervalCost
        requireView().findViewById<TextView>(R.id.txtSuplusTitle).text =
            mainViewModel.dateIntervalSurplus
        requireView().findViewById<TextView>(R.id.txtIncomeNum).text =
            mainViewModel.incomeSum
        requireView().findViewById<TextView>(R.id.txtCostNum).text =
            mainViewModel.costSum
        requireView().findViewById<TextView>(R.id.txtSurplusNum).text =
            mainViewModel.surplus
        // The view model's list object is submitted as is. getNewData wraps it in a new ArrayList,
        // so each later submission is a distinct list object.
        indexRecyclerAdapter.submitList(mainViewModel.listHaveDealSum)

        itemViewModel.allList.observe(viewLifecycleOwner, Observer {
            // The headline sums and the list are read from mainViewModel, not from the observed
            // list. The 50 ms post defers that read until this change notification has been
            // handled, and skips it when the view is gone by then.
            Handler(Looper.getMainLooper()).postDelayed({
                if (view != null) getNewData()
            }, 50)

        })

        // Without a saved "IndexImgUri" the bundled image_base resource is shown. If the provider
        // returns no descriptor, or the document is gone or no longer readable, the image view is
        // left unchanged.
        val indexImgUri = prefs.getString("IndexImgUri", MyFileUtils.getResourceUri(
            requireContext(),
            R.drawable.image_base).toString()
        )
        try {
            // use closes the asset descriptor after the bitmap is decoded, whether decoding
            // succeeds or throws.
            this.requireContext().contentResolver.openAssetFileDescriptor(Uri.parse(indexImgUri),"r")?.use {
                // BitmapFactory.decodeStream returns null when the data cannot be decoded, and
                // setting that null clears the image view.
                val bitmap= BitmapFactory.decodeStream(it.createInputStream())
                requireView().findViewById<ImageView>(R.id.baseImage).setImageBitmap(bitmap)
            }
        } catch (e: FileNotFoundException) {
        } catch (e: SecurityException) {
        }

        // 滾動監聽切換浮動按鈕顯示
        recyclerViewMain.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // A positive dy means the list moved toward its later items. Any other value,
                // including 0 from a layout pass, shows the button again.
                if (dy > 0) {
                    floatingActionButton.hide()
                } else {
                    floatingActionButton.show()
                }
            }
        })

        // 滑動更新
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // The colour scheme is set each time a refresh starts, not once at setup. The
                // spinner uses colorAccent from the first pull onward.
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_main)
                    .setColorSchemeColors(requireContext().getColor(R.color.colorAccent))
                Handler(Looper.getMainLooper()).postDelayed(
                    {
                        // The refresh runs 1 s later, so the fragment's view may already be
                        // destroyed. The rebind, data refresh and toast then run only while a view
                        // still exists.
                        if (view != null) {
                            with(recyclerViewMain) {
                                layoutManager = LinearLayoutManager(requireActivity())
                                adapter = indexRecyclerAdapter
                            }
                            getNewData()
                            swipeRefreshLayout.isRefreshing = false
                            Toast.makeText(requireContext() , "刷新成功", Toast.LENGTH_SHORT).show()
                        }
                    }, 1000
                )
            }

        })

        // 浮動按鈕設置監聽件
        floatingActionButton.setOnClickListener {
            val intent = Intent(activity, EditActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Re-reads every headline value and the list from MainViewModel. requireView throws when the
     * fragment has no view, so both callers run this only after checking that view is non-null.
     */
    fun getNewData() {
        requireView().findViewById<TextView>(R.id.txtIncomeTitle).text =
            mainViewModel.dateIntervalIncome
        requireView().findViewById<TextView>(R.id.txtCostTitle).text =
            mainViewModel.dateIntervalCost
        requireView().findViewById<TextView>(R.id.txtSuplusTitle).text =
            mainViewModel.dateIntervalSurplus
        requireView().findViewById<TextView>(R.id.txtIncomeNum).text =
            mainViewModel.incomeSum
        requireView().findViewById<TextView>(R.id.txtCostNum).text =
            mainViewModel.costSum
        requireView().findViewById<TextView>(R.id.txtSurplusNum).text =
            mainViewModel.surplus
        // The count is captured before submitting so the commit callback can compare sizes. For
        // example, 5 items before and 6 after scrolls the list 250 pixels back toward its start,
        // while 6 and 6, or 6 and 5, leave the scroll position alone.
        val oldItemCount = indexRecyclerAdapter.itemCount
        // The lambda is the commit callback, so itemCount inside it already reflects the new list.
        indexRecyclerAdapter.submitList(ArrayList(mainViewModel.listHaveDealSum)) {

            if (oldItemCount < indexRecyclerAdapter.itemCount) {
                recyclerViewMain.smoothScrollBy(0, -250)
            }
            // 項目多於一個卻只顯示一個子視圖時，重新綁定全部項目
            if (indexRecyclerAdapter.itemCount > 1 &&
                recyclerViewMain.childCount == 1
            ) {
                indexRecyclerAdapter.notifyDataSetChanged()
            }
        }
    }

    companion object { private const val TAG = "IndexFragment" }
}
