/*
 * Holds the main screen's UI state: the selected date interval as LiveData, summary amounts as
 * strings, a ViewPager position, gallery search settings and the image list. Calling loadAllPhoto
 * clears the list, then builds two built-in drawables on the IO dispatcher, followed by the files
 * in the app's external Pictures directory that decode as images, and posts the result.
 */
package com.galvevio.mapleaccount.viewmodel

import android.app.Application
import android.net.Uri
import android.os.Environment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.galvevio.mapleaccount.R
import com.galvevio.mapleaccount.entity.ImageSet
import com.galvevio.mapleaccount.entity.ItemWithTopSum
import com.galvevio.mapleaccount.util.MyFileUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.ArrayList

class MainViewModel(application: Application) : AndroidViewModel(application) {

    // 选中的日期间隔
    private val _interval = MutableLiveData<Int>()
    val interval: LiveData<Int> get() = _interval

    // 间隔内花费和收入的和,利润和剩余金额
    var dateIntervalCost: String = ""
    var dateIntervalIncome: String = ""
    var dateIntervalSurplus: String = ""

    // 花费,收入,利润,最后剩余金额
    var costSum: String = "0"
    var incomeSum: String = "0"
    var surplus: String = "0"
    // RecyclerViewAdapter拿来做判断用
    val listHaveDealSum: MutableList<ItemWithTopSum> = mutableListOf()

    // 日期间隔设置函数
    fun setWeek() {
        // Values 0 to 3 mark week, month, year and total in the order of these setters, and
        // observers of interval receive these codes.
        _interval.value = 0
    }
    fun setMonth() {
        _interval.value = 1
    }
    fun setYear() {
        _interval.value = 2
    }
    fun setTotal() {
        _interval.value = 3
    }



    // 背景图和图片管理Adapter的viewPager位置
    var lastPosition = 0



    // 图片列表,包含内置图片和外部存储空间的图片
    private val _photoList = MutableLiveData<List<ImageSet>>()
    val photoList: LiveData<List<ImageSet>> get() = _photoList
    fun loadAllPhoto(){
        viewModelScope.launch { load() }
    }
    private suspend fun load() {
        // Setting null first lets observers see the list cleared before the reload finishes, and
        // this runs on the main thread, the viewModelScope default.
        _photoList.value = null
        val list = ArrayList<ImageSet>()
        withContext(Dispatchers.IO){
            // 内置的默认图片
            list += ImageSet(MyFileUtils.getResourceUri(getApplication() ,R.drawable.summerfield1920),
                MyFileUtils.getBitmapResByUri(MyFileUtils.getResourceUri(getApplication() ,R.drawable.summerfield1920))!!,"summ",-1)

            // R.drawable.image_base,base存放"添加图片"默认按钮图
            list += ImageSet(MyFileUtils.getResourceUri(getApplication() ,R.drawable.image_base),
                MyFileUtils.getBitmapResByUri(MyFileUtils.getResourceUri(getApplication() ,R.drawable.image_base))!!,"base",-1)
            // 外部存储空间的图片
            val dir = getApplication<Application>().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            dir?.let {
                if (dir.exists()) {
                    // A file that does not decode as a picture is not listed.
                    it.listFiles()?.forEach {file ->
                        val uri = Uri.fromFile(file)
                        // Built-in entries are tagged -1 and stored files 0, with the file name as
                        // the label.
                        MyFileUtils.getBitmapResByUri(uri)?.let { bitmap -> list += ImageSet(uri, bitmap,file.name,0) }
                    }
                }
            }
            // postValue is needed because this block runs on an IO thread, where assigning value
            // directly would throw.
            _photoList.postValue(list)
        }
    }
    // 画廊搜索时的图片关键词和搜索数量
    var gallerySearchKeyWord = "beauty"
    var gallerySearchSize = 50
}
