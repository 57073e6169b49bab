/*
 * Hosts the navigation drawer and nav graph, wires an ItemViewModel and a MainViewModel, and turns
 * saved settings in the "settingData" preferences into startup work: a one-time tips dialog, a
 * unique periodic WorkManager job, starting or stopping ToolService, and the drawer's picture and
 * caption. Several startup steps run on short main-thread delays after onCreate returns. The
 * MainViewModel interval drives the item query. Each query result recomputes the income, cost and
 * surplus strings, refreshes notification 110 and rebuilds listHaveDealSum. Back presses are
 * routed by the current destination, and an image picked under request code 69 is copied into the
 * app's pictures directory before photos reload.
 */
package com.galvevio.mapleaccount

import android.app.Activity
import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.AssetFileDescriptor
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.documentfile.provider.DocumentFile
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.navigation.NavController
import androidx.navigation.ui.setupWithNavController
import androidx.work.BackoffPolicy
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager

import com.galvevio.mapleaccount.room.Item
import com.galvevio.mapleaccount.room.ItemViewModel
import com.galvevio.mapleaccount.service.ToolService
import com.galvevio.mapleaccount.util.DataDealUtils
import com.galvevio.mapleaccount.util.MyDateUtils
import com.galvevio.mapleaccount.util.MyFileUtils
import com.galvevio.mapleaccount.util.MyNumUtils
import com.galvevio.mapleaccount.viewmodel.MainViewModel
import com.galvevio.mapleaccount.workmanager.SimpleWorkManager
import com.google.android.material.navigation.NavigationView

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.math.BigDecimal
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class MainActivity : AppCompatActivity() {

    private lateinit var mNavigationView: NavigationView
    private lateinit var mDrawerLayout: DrawerLayout
    private lateinit var navController: NavController

    private lateinit var mainViewModel: MainViewModel
    /**
     * Not private, so code outside the activity can read it, but only after onCreate has assigned
     * it; reading earlier throws UninitializedPropertyAccessException.
     */
    lateinit var itemViewModel: ItemViewModel

    private var isHandlerAttached = false

    /**
     * Assigned in onCreate and read there and in the delayed lambdas posted from it, so it must be
     * set before the first of those reads.
     */
    private lateinit var prefs: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The provider is scoped to this activity, so a recreated activity gets the same
        // ItemViewModel instance back rather than a new one.
        itemViewModel = ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        ).get(ItemViewModel::class.java)
        mDrawerLayout = findViewById(R.id.drawerLayout)
        mNavigationView = findViewById(R.id.navigationView)
        mainViewModel = ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        ).get(MainViewModel::class.java)

        // Needs setContentView to have run first; navController must be set before the drawer item
        // listener and onBackPressed use it.
        navController = this.findNavController(R.id.fragment)
        //此处配合drawerLayout的navigation
        mNavigationView.setupWithNavController(navController)

        //初始化线程池
        fixedThreadPool = Executors.newFixedThreadPool(10)
        // Each onCreate also replaces the companion thread pool with a new 10-thread pool before
        // this point.
        prefs = this.getSharedPreferences("settingData", Context.MODE_PRIVATE)

        // A missing key counts as true, so a fresh install shows the tips. The flag is written
        // false right after show(), so the dialog appears once whether or not confirm is tapped.
        if (prefs.getBoolean("isOpenFirstOpenApp",true)){
            val builder = android.app.AlertDialog.Builder(this)
            builder.setTitle(R.string.use_tips)
            builder.setMessage(getString(R.string.use_tips_content))
            builder.setPositiveButton(R.string.confirm) { _, _ ->
            }
            builder.create()
            builder.show()
            prefs.edit().putBoolean("isOpenFirstOpenApp",false).apply()
        }

        // Runs 400 ms later on the main thread. The null check skips the load when the
        // activity-scoped MainViewModel already holds photos, as after a configuration change.
        Handler(Looper.getMainLooper()).postDelayed({
            if (mainViewModel.photoList.value == null) {
                //加载全部图片
                mainViewModel.loadAllPhoto()
            }
        }, 400)

        //判断是否设置了提醒
        if (prefs.getBoolean("isDailyPush", true)) {
            //创建<唤醒任务>
            val workRequestBuilder: PeriodicWorkRequest.Builder =
                PeriodicWorkRequest.Builder(SimpleWorkManager::class.java, 15, TimeUnit.HOURS)
                    .addTag("simple")
                    .setBackoffCriteria(BackoffPolicy.LINEAR, 10, TimeUnit.SECONDS)
            // Repeats every 15 hours; the linear 10-second backoff applies only when the worker
            // asks for a retry. Under KEEP, enqueuing again on every launch leaves an already
            // queued "workName" job untouched.
            val request = workRequestBuilder.build()
            //处理开启唤醒通知重复开启（比如任务还在队列，但是再次开启）
            WorkManager.getInstance(this)
                .enqueueUniquePeriodicWork("workName", ExistingPeriodicWorkPolicy.KEEP, request)
            // 监听workRequest的状态，比如何时成功执行，何时失败，做相应处理
            // Under KEEP an existing work stays and request is dropped, so the unique work is observed.
            WorkManager.getInstance(this)
                .getWorkInfosForUniqueWorkLiveData("workName")
                .observe(this, Observer { infos ->
                    val info = infos.firstOrNull()
                    // Only the first WorkInfo is examined, and only SUCCEEDED and FAILED are
                    // logged; an empty list or any other state does nothing.
                    if (info != null) {
                        if (info.state == WorkInfo.State.SUCCEEDED) {
                            // 任务执行成功
                            Log.e("TAG", "onCreate: 成功执行")
                        } else if (info.state == WorkInfo.State.FAILED) {
                            // 任务执行失败
                            Log.e("TAG", "onCreate: 执行失败")
                        }
                    }
                })
        }

        //快速输入
        val isOpenFast = prefs.getBoolean("isOpenFastAccount", true)
        // The SDK branches have the same bodies, so only isOpenFast decides: start the service
        // when true, stop it when false. The flag is read in onCreate, before the 300 ms delay.
        Handler(Looper.getMainLooper()).postDelayed({
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (isOpenFast) {
                    //开启服务
                    val intent = Intent(this, ToolService::class.java)
                    this.startService(intent)
                } else {
                    val intent = Intent(this, ToolService::class.java)
                    this.stopService(intent)
                }
            } else if (isOpenFast) {
                //开启服务
                val intent = Intent(this, ToolService::class.java)
                this.startService(intent)
            } else {
                val intent = Intent(this, ToolService::class.java)
                this.stopService(intent)
            }
        }, 300)

        //修改DrawerLayout阴影颜色
        mDrawerLayout.setScrimColor(ContextCompat.getColor(this, R.color.drawLayoutShadow))
        //修改DrawerLayout内容变化
        mDrawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                // The content moves with the drawer. With a drawer 300 px wide at offset 0.5, the
                // content shifts 150 px.
                this@MainActivity.findViewById<DrawerLayout>(R.id.drawerLayout).getChildAt(0).translationX =
                    drawerView.measuredWidth * slideOffset
            }

            override fun onDrawerOpened(drawerView: View) {
            }

            override fun onDrawerClosed(drawerView: View) {
            }

            override fun onDrawerStateChanged(newState: Int) {
            }
        })

        //修改DrawerLayout内容
        //分测试的情况，是否选择了图片,更新图片
        val imgUri = prefs.getString(
            "DrawImgUri",
            MyFileUtils.getResourceUri(
                this,
                R.drawable.summerfield1920
            ).toString()
        )
        // When no DrawImgUri is saved, imgUri is the resource Uri of summerfield1920. It is read
        // in onCreate, so a value saved during the 300 ms delay is not used here.
        Handler(Looper.getMainLooper()).postDelayed({
            // Only FileNotFoundException and SecurityException are caught. If the stream opens but
            // holds no decodable image, decodeStream returns null and setImageBitmap(null) clears
            // the picture.
            val fileDescriptor: AssetFileDescriptor? = try {
                contentResolver.openAssetFileDescriptor(Uri.parse(imgUri), "r")
            } catch (e: FileNotFoundException) { null } catch (e: SecurityException) { null }
            // use closes the descriptor after decoding. When the descriptor is null, or the
            // document is gone or no longer readable, the drawer image is left unchanged.
            fileDescriptor?.use { descriptor ->
                val imageData = BitmapFactory.decodeStream(descriptor.createInputStream())
                // The ImageView is searched inside the drawer layout; the safe call skips the
                // update when no imageViewDraw view is found.
                findViewById<DrawerLayout>(R.id.drawerLayout)
                    .findViewById<ImageView>(R.id.imageViewDraw)
                    ?.setImageBitmap(imageData)
            }

            // The caption comes from "drawTitleWords", and falls back to draw_default_text when
            // nothing is saved.
            findViewById<DrawerLayout>(R.id.drawerLayout)?.findViewById<TextView>(R.id.txtDrawDescription)
                ?.text = prefs.getString(
                "drawTitleWords",
                getString(R.string.draw_default_text)
            )

        }, 300)


        // Always returns true, so the tapped item stays marked as selected. The drawer is closed
        // 50 ms later on the main thread.
        mNavigationView.setNavigationItemSelectedListener { //drawerLayout可以跳转了且如果已经在该fragment就不再跳转了
            Handler(Looper.getMainLooper()).postDelayed({
                mDrawerLayout.close()
            }, 50)

            // Tapping the page already shown does nothing. If the page is already on the back
            // stack, popping to it keeps it (inclusive is false) and drops what lies above.
            // Otherwise the page is pushed as a new destination.
            if (it.isChecked)
                return@setNavigationItemSelectedListener true
            else if (navController.popBackStack(it.itemId, false))
                return@setNavigationItemSelectedListener true
            else {
                navController.navigate(it.itemId)
                return@setNavigationItemSelectedListener true
            }
        }

        //选择默认显示时间,默认为本月
        when (prefs.getInt("indexDataRange", 1)) {
            // The stored index defaults to 1. A stored value outside 0..3 calls none of these
            // setters.
            0 -> mainViewModel.setWeek()
            1 -> mainViewModel.setMonth()
            2 -> mainViewModel.setYear()
            3 -> mainViewModel.setTotal()
        }

        // Tied to the activity lifecycle. Every interval value picks a query and the three label
        // strings. A null value, or one outside 0..3, falls back to the month range.
        mainViewModel.interval.observe(this, object : Observer<Int> {
            override fun onChanged(interval: Int?) {
                // Taken once, so the begin and end bounds of a range come from the same instant.
                val nowMill = System.currentTimeMillis()
                var items: LiveData<List<Item>>
                when (interval) {
                    0 -> {
                        items = itemViewModel.findItemsInDateIntervalLive(
                            MyDateUtils.getENWeekBegin(nowMill),
                            MyDateUtils.getENWeekEnd(nowMill)
                        )
                        // The labels are set before setAllList, so the delayed notification posted
                        // by the sums observer reads labels that match the range.
                        mainViewModel.dateIntervalCost = getString(R.string.index_week_cost)
                        mainViewModel.dateIntervalIncome = getString(R.string.index_week_income)
                        mainViewModel.dateIntervalSurplus = getString(R.string.index_week_surplus)
                    }
                    1 -> {
                        items = itemViewModel.findItemsInDateIntervalLive(
                            MyDateUtils.getMonthBegin(nowMill),
                            MyDateUtils.getMonthEnd(nowMill)
                        )
                        mainViewModel.dateIntervalCost = getString(R.string.index_month_cost)
                        mainViewModel.dateIntervalIncome = getString(R.string.index_month_income)
                        mainViewModel.dateIntervalSurplus = getString(R.string.index_month_surplus)
                    }
                    2 -> {
                        items = itemViewModel.findItemsInDateIntervalLive(
                            MyDateUtils.getYearBegin(nowMill),
                            MyDateUtils.getYearEnd(nowMill)
                        )
                        mainViewModel.dateIntervalCost = getString(R.string.index_year_cost)
                        mainViewModel.dateIntervalIncome = getString(R.string.index_year_income)
                        mainViewModel.dateIntervalSurplus = getString(R.string.index_year_surplus)
                    }
                    3 -> {
                        // The total range queries every item with no date bounds.
                        items = itemViewModel.loadAllItemsDESCLive()
                        mainViewModel.dateIntervalCost = getString(R.string.index_total_cost)
                        mainViewModel.dateIntervalIncome = getString(R.string.index_total_income)
                        mainViewModel.dateIntervalSurplus = getString(R.string.index_total_surplus)
                    }
                    else -> {
                        items = itemViewModel.findItemsInDateIntervalLive(
                            MyDateUtils.getMonthBegin(nowMill),
                            MyDateUtils.getMonthEnd(nowMill)
                        )
                        mainViewModel.dateIntervalCost = getString(R.string.index_month_cost)
                        mainViewModel.dateIntervalIncome = getString(R.string.index_month_income)
                        mainViewModel.dateIntervalSurplus = getString(R.string.index_month_surplus)
                    }
                }
                itemViewModel.setAllList(items)

                // allList is the same LiveData for every range, so the previous range's sums observer goes.
                itemViewModel.allList.removeObservers(this@MainActivity)
                // Fires for each list the current range query emits. It recomputes the sums, the
                // notification and the grouped list from that whole list every time.
                itemViewModel.allList.observe(this@MainActivity, object : Observer<List<Item>> {
                    override fun onChanged(list: List<Item>) {
                        // Sums start at zero, so an empty list yields "0" for income, cost and
                        // surplus.
                        var costSumTem = BigDecimal.ZERO
                        var incomeSumTem = BigDecimal.ZERO

                        for (item in list) {
                            // Type 0 counts as cost; any other type value counts as income. Each
                            // number is passed through MyNumUtils.getNumScaleTwo before it is
                            // added.
                            if (item.type == 0){
                                costSumTem = costSumTem.add(MyNumUtils.getNumScaleTwo(item.number))
                            }else{
                                incomeSumTem = incomeSumTem.add(MyNumUtils.getNumScaleTwo(item.number))
                            }
                        }
                        // stripTrailingZeros then toPlainString gives plain text without exponent:
                        // 12.50 becomes "12.5", and 100.00 becomes "100" rather than "1E+2".
                        mainViewModel.incomeSum = incomeSumTem.stripTrailingZeros().toPlainString()
                        mainViewModel.costSum = costSumTem.stripTrailingZeros().toPlainString()
                        // Derived from the stored strings: income "100" and cost "12.5" give 87.5,
                        // stored as "87.5".
                        val surplusNum =
                            BigDecimal(mainViewModel.incomeSum).subtract(BigDecimal(mainViewModel.costSum))
                        mainViewModel.surplus = surplusNum.stripTrailingZeros().toPlainString()
                        //数据改变后，延迟更新通知栏
                        val notificationManager =
                            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        // Posted 500 ms later under the fixed id 110, so each recompute replaces
                        // the same notification instead of adding one. The sums are the captured
                        // locals of this run, but the label strings are read from mainViewModel
                        // when the lambda runs.
                        Handler(Looper.getMainLooper()).postDelayed({
                            notificationManager.notify(
                                110,
                                ToolService().setForeNotification(
                                    mainViewModel.dateIntervalIncome + "\n" + incomeSumTem.stripTrailingZeros()
                                        .toPlainString(),
                                    mainViewModel.dateIntervalCost + "\n" + costSumTem.stripTrailingZeros()
                                        .toPlainString(),
                                    this@MainActivity
                                )
                            )
                        }, 500)

                        //开始执行计算统计数据
                        val sortedItems = ArrayList<Item>()
                        // Copies into a new list, so sorting leaves the emitted list untouched.
                        // The newest date comes first, and lists with fewer than two items skip
                        // the sort.
                        sortedItems.addAll(list)
                        if (sortedItems.size > 1)
                            sortedItems.sortByDescending { it.date }
                        // Heads are added to the date-sorted list first, and the sums are computed
                        // on the result.
                        val itemsWithHeads = DataDealUtils.funAddHeadForList(sortedItems)
                        val itemsWithSums = DataDealUtils.funCalculateSum(itemsWithHeads)

                        // Clears and refills the same list object, so anything holding a reference
                        // to listHaveDealSum sees the new contents.
                        mainViewModel.listHaveDealSum.clear()
                        mainViewModel.listHaveDealSum.addAll(itemsWithSums)

                        Log.e("MainActivity", "onCreate: 测试实施")
                    }

                })
            }
        })
    }

    /**
     * shutdown stops new tasks but lets queued and running ones finish. Because the pool lives in
     * the companion, this ends the pool shared through MainActivity.fixedThreadPool.
     */
    override fun onDestroy() {
        fixedThreadPool.shutdown()
        super.onDestroy()
    }

    /**
     * On the index page: close an open drawer, otherwise move the task to the back without
     * finishing the activity. Elsewhere with the drawer open: pop back to index and close the
     * drawer after 50 ms. Query, setting, tool and tips pages open the drawer. Sub-pages navigate
     * by their actions, and anything else gets the default back handling.
     */
    override fun onBackPressed() {
        if (navController.currentDestination?.id == R.id.indexFragment) {
            if (this@MainActivity.findViewById<DrawerLayout>(R.id.drawerLayout).isOpen)
                mDrawerLayout.close()
            else
                moveTaskToBack(true)
        } else if (mDrawerLayout.isOpen) {
            navController.popBackStack(R.id.indexFragment, false)
            Handler(Looper.getMainLooper()).postDelayed({
                mDrawerLayout.close()
            }, 50)
            return
        } else if (navController.currentDestination?.id == R.id.queryFragment
            || navController.currentDestination?.id == R.id.settingFragment
            || navController.currentDestination?.id == R.id.toolFragment
            || navController.currentDestination?.id == R.id.tipsFragment
        ) {
            mDrawerLayout.open()
            return
        } else if (navController.currentDestination?.id == R.id.photoFragment) {
            navController.navigate(R.id.action_photoFragment_to_galleryFragment)
            return
        } else if (navController.currentDestination?.id == R.id.galleryFragment) {
            navController.navigate(R.id.action_galleryFragment_to_toolFragment)
            return
        } else if (navController.currentDestination?.id == R.id.chartFragment) {
            navController.navigate(R.id.action_chartFragment_to_indexFragment)
            return
        } else if (navController.currentDestination?.id == R.id.indexPhotoSetFragment) {
            navController.navigate(R.id.action_indexPhotoSetFragment_to_settingFragment)
            return
        } else if (navController.currentDestination?.id == R.id.drawPhotoSetFragment) {
            navController.navigate(R.id.action_drawPhotoSetFragment_to_settingFragment)
            return
        } else
            super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only request code 69 with RESULT_OK and a non-null intent; other results are
        // left to the superclass call above.
        if (requestCode == 69 && resultCode == Activity.RESULT_OK && data != null) {
            val uri = data.data
            //如何已经设置uri非空
            if (uri != null) {
                val input: InputStream? = contentResolver.openInputStream(uri)
                val documentFile: DocumentFile? = DocumentFile.fromSingleUri(this, uri)
                val picturesDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                // File(it).name keeps only the last path segment, so "a/b.jpg" becomes "b.jpg".
                // Empty, "." and ".." are rejected, so the copy lands directly in the pictures
                // directory.
                val fileName = documentFile?.name?.let { File(it).name }
                if (fileName != null && fileName.isNotEmpty() && fileName != "." && fileName != "..") {
                    // FileOutputStream truncates an existing file of the same name, so picking a
                    // name again overwrites the earlier copy.
                    val targetFile = File(picturesDir, fileName)
                    val fileOutputStream: OutputStream = FileOutputStream(targetFile)
                    val bis = BufferedInputStream(input)
                    val bos = BufferedOutputStream(fileOutputStream)
                    try {
                        // Copies in 1024-byte chunks until read returns -1. A 2500-byte image is
                        // written as 1024, 1024 and 452 bytes, with a flush after each chunk.
                        val buffer = ByteArray(1024)
                        var byteLength = bis.read(buffer)

                        while (byteLength > 0) {
                            bos.write(buffer, 0, byteLength)
                            bos.flush()
                            byteLength = bis.read(buffer)
                        }
                    } finally {
                        // Closing the buffered streams also closes the FileOutputStream and the
                        // picked file's stream they wrap, also when copying fails.
                        bos.close()
                        fileOutputStream.close()
                        bis.close()
                    }

                    // Reloads only after a copy was made; when the name is rejected, nothing is
                    // copied, nothing reloads and no message is shown.
                    mainViewModel.loadAllPhoto()
                }
            } else {
                // Shown only when the result carries no Uri.
                Toast.makeText(this, "读取失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    companion object {
        /**
         * Replaced by a new 10-thread pool in each onCreate. Reading it before the first onCreate
         * throws UninitializedPropertyAccessException.
         */
        lateinit var fixedThreadPool: ExecutorService
    }

    /**
     * 主页对话框
     */
    class MainDialog : DialogFragment() {
        /**
         * Builds an AlertDialog from the dialog_word layout with a close button that cancels it.
         * It throws IllegalStateException when the fragment has no activity.
         */
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            return activity?.let {
                val builder: android.app.AlertDialog.Builder =
                    android.app.AlertDialog.Builder(it)
                val inflater = requireActivity().layoutInflater
                // A null parent is passed because AlertDialog supplies its own container for the
                // custom view.
                val aboutView: View = inflater.inflate(R.layout.dialog_word, null)
                val aboutTextView = aboutView.findViewById<TextView>(R.id.textViewdevelop)
                val stringBuilder = StringBuffer()
                stringBuilder.append("")
                aboutTextView.text = stringBuilder
                builder.setView(aboutView)
                    .setNegativeButton(R.string.close) { _, _ ->
                        dialog?.cancel()
                    }
                builder.create()
            } ?: throw IllegalStateException("Activity cannot be null")
        }
    }
}
