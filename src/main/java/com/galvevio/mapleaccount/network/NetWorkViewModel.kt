/*
 * Runs photo searches over Volley and publishes the parsed hits as LiveData.
 * fetchDataByWordAndSize builds the query URL. Its success callback parses the hits array into
 * PhotoItem objects and replaces the whole list. A failed request calls the listener set through
 * setFailResultListener, if one is set. The queue is made once per ViewModel from the application,
 * so it is not tied to any one screen.
 */
package com.galvevio.mapleaccount.network

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.galvevio.mapleaccount.R
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.net.URLEncoder

class NetWorkViewModel(application: Application) : AndroidViewModel(application) {

    // 搜索结果
    private val _photoSearchItem = MutableLiveData<List<PhotoItem>>()
    val photoSearchItem: LiveData<List<PhotoItem>> get() = _photoSearchItem

    private val requestQueue = Volley.newRequestQueue(application)

    // 请求失败时的回调
    interface FailResult {
        fun failResult()
    }

    /**
     * Only one listener is held, and a later call replaces the earlier one. With none set,
     * failures are dropped silently.
     */
    private var failResult: FailResult? = null

    fun setFailResultListener(failResult: FailResult) {
        this.failResult = failResult
    }

    // The search address is the "photoSearchUrl" setting, so a run or test can point it at the stand-in server.
    fun fetchDataByWordAndSize(keyWord: String, size: Int) {
        val prefs = getApplication<Application>().getSharedPreferences("settingData", Context.MODE_PRIVATE)
        // When the setting is absent, the built-in default address is used.
        val baseUrl = prefs.getString("photoSearchUrl", "https://pixabay.com/api/")
        val key = getApplication<Application>().getString(R.string.pixabay_api_key)
        // The keyword is URL-encoded as UTF-8, so spaces and non-ASCII words stay intact. size
        // goes in unchanged as per_page.
        val url = "$baseUrl?key=$key&q=${URLEncoder.encode(keyWord, "UTF-8")}&per_page=$size"
        requestQueue.add(StringRequest(url, {
            val hits = JsonParser.parseString(it).asJsonObject.get("hits")
            // Volley delivers responses on the main thread, so value can be set directly. Each
            // response replaces the list; it is not appended.
            _photoSearchItem.value = Gson().fromJson(hits, Array<PhotoItem>::class.java).toList()
        }, {
            failResult?.failResult()
        }))
    }
}
