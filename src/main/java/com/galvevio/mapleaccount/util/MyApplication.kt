/*
 * Application subclass that builds the app's data layer on demand and publishes process-wide state
 * through its companion object. The database and repository are lazy, so nothing opens until
 * itemRepository is first read, and the database receives the app-lifetime coroutine scope. The
 * companion holds the income and cost Kind lists that other code reads directly, and a Context
 * that only becomes readable once onCreate has run. Constructing an instance refills both lists,
 * so they start from the same defaults on each process start.
 */
package com.galvevio.mapleaccount.util

import android.app.Application
import android.content.Context
import com.galvevio.mapleaccount.R
import com.galvevio.mapleaccount.entity.Kind
import com.galvevio.mapleaccount.room.ItemDatabase
import com.galvevio.mapleaccount.room.ItemRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

class MyApplication : Application() {


    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the scope or its siblings; no
     * dispatcher is given, so launched work runs on Dispatchers.Default, and nothing here cancels
     * the scope, so it lasts as long as the process.
     */
    private val applicationScope = CoroutineScope(SupervisorJob())

    /**
     * Built only on first access, which happens through itemRepository; lazy's default
     * synchronized mode gives concurrent first readers the same instance.
     */
    private val itemDatabase: ItemDatabase by lazy {
        ItemDatabase.getDatabase(this, applicationScope)
    }

     /**
      * Public entry point to stored items; the first read of this property is what triggers the
      * database build.
      */
     val itemRepository: ItemRepository by lazy {
         ItemRepository(itemDatabase.itemDao())
     }

    // Reset the shared kind lists to their defaults for every application instance
    init {
        // Touching listIncome here first runs the companion initializer, which already fills the
        // list; clearing before adding keeps the result at exactly 10 entries instead of 20.
        listIncome.clear()
        listIncome.apply {
            this.add(Kind(1, 0, "工资", "Wage", R.drawable.ic_salary))
            this.add(Kind(2, 1, "小费", "Tips", R.drawable.ic_iconfinder_free_tips))
            this.add(Kind(3, 2, "兼职", "Part time", R.drawable.ic_parttime))
            this.add(Kind(4, 3, "生活费", "Alimony", R.drawable.ic_living_expenses))
            this.add(Kind(5, 4, "红包", "Red envelope", R.drawable.ic_red_packet))
            this.add(Kind(6, 5, "彩票", "Lottery", R.drawable.ic_lottery))
            this.add(Kind(7, 6, "理财", "Financial", R.drawable.ic_found))
            this.add(Kind(8, 7, "帮忙", "Help", R.drawable.ic_baseline_help_24))
            this.add(Kind(9, 8, "爱好", "Hobby", R.drawable.ic_iconfinder_free_hobby))
            // Unlike the entries above, whose second argument runs 0 to 8, this one uses 100, so
            // ordering by that value puts it last.
            this.add(Kind(10, 100, "其他", "Other", R.drawable.ic_other))
        }
        // Same clear-then-refill step for costs, leaving 27 entries whose second argument runs 0
        // to 25 and then 100.
        listCost.clear()
        listCost.apply {
            this.add(Kind(1, 0, "餐饮", "Food", R.drawable.ic_diet))
            this.add(Kind(2, 1, "零食", "Snacks", R.drawable.ic_snack))
            this.add(Kind(3, 2, "水果", "Fruit", R.drawable.iconfinder_ic_free_fruit))
            this.add(Kind(4, 3, "交通", "Traffic", R.drawable.ic_traffic))
            this.add(Kind(5, 4, "运动", "Sports", R.drawable.ic_sport))
            this.add(Kind(6, 5, "日用", "Daily expenses", R.drawable.ic_necessities))
            this.add(Kind(7, 6, "学习", "Study", R.drawable.ic_learn))
            this.add(Kind(8, 7, "通讯", "Communication", R.drawable.ic_calls))
            this.add(Kind(9, 8, "数码", "Digital", R.drawable.ic_digital))
            this.add(Kind(10, 9, "娱乐", "Entertainment", R.drawable.ic_play))
            this.add(Kind(11, 10, "购物", "Shopping", R.drawable.ic_iconfinder_free_shopping))
            this.add(Kind(12, 11, "衣服", "Clothes", R.drawable.ic_clothes))
            this.add(Kind(13, 12, "美妆", "Makeups", R.drawable.ic_make_up))
            this.add(Kind(14, 13, "爱好", "Hobby", R.drawable.ic_iconfinder_free_hobby))
            this.add(Kind(15, 14, "宠物", "Pet", R.drawable.ic_pet))
            this.add(Kind(16, 15, "医疗", "Medical", R.drawable.ic_medical))
            this.add(Kind(17, 16, "小费", "Tips", R.drawable.ic_iconfinder_free_tips))
            this.add(Kind(18, 17, "理财", "Financial", R.drawable.ic_found))
            this.add(Kind(19, 18, "旅行", "Travel", R.drawable.ic_travel))
            this.add(Kind(20, 19, "烟酒", "Tobacco & wine", R.drawable.ic_tobacco_wine))
            this.add(Kind(21, 20, "水电", "Hydropower", R.drawable.ic_hydropower))
            this.add(Kind(22, 21, "住房", "Housing", R.drawable.ic_house))
            this.add(Kind(23, 22, "汽车", "Car", R.drawable.ic_car))
            this.add(Kind(24, 23, "礼物", "Gift", R.drawable.ic_gift))
            this.add(Kind(25, 24, "红包", "Red envelope", R.drawable.ic_red_packet))
            this.add(Kind(26, 25, "孩子", "Child", R.drawable.ic_child))
            this.add(Kind(27, 100, "其他", "Other", R.drawable.ic_other))
        }
    }

    companion object {
        private const val TAG = "MyApplication"
        /**
         * Set in onCreate from applicationContext; reading it earlier, for example from a content
         * provider, which Android creates before Application.onCreate, throws
         * UninitializedPropertyAccessException.
         */
        lateinit var context: Context

        /**
         * Mutable and shared by every caller, so a change made anywhere is seen everywhere until
         * the next application instance resets it; holds 10 income kinds, each pairing a Chinese
         * and an English label with a drawable.
         */
        val listIncome: ArrayList<Kind> = arrayListOf<Kind>().apply {
            this.clear()
            this.add(Kind(1, 0, "工资", "Wage", R.drawable.ic_salary))
            this.add(Kind(2, 1, "小费", "Tips", R.drawable.ic_iconfinder_free_tips))
            this.add(Kind(3, 2, "兼职", "Part time", R.drawable.ic_parttime))
            this.add(Kind(4, 3, "生活费", "Alimony", R.drawable.ic_living_expenses))
            this.add(Kind(5, 4, "红包", "Red envelope", R.drawable.ic_red_packet))
            this.add(Kind(6, 5, "彩票", "Lottery", R.drawable.ic_lottery))
            this.add(Kind(7, 6, "理财", "Financial", R.drawable.ic_found))
            this.add(Kind(8, 7, "帮忙", "Help", R.drawable.ic_baseline_help_24))
            this.add(Kind(9, 8, "爱好", "Hobby", R.drawable.ic_iconfinder_free_hobby))
            this.add(Kind(10, 100, "其他", "Other", R.drawable.ic_other))
        }

        /**
         * Cost counterpart of listIncome with 27 entries; its type is inferred as ArrayList<Kind>
         * from arrayListOf.
         */
        val listCost = arrayListOf<Kind>().apply {
            this.clear()
            this.add(Kind(1, 0, "餐饮", "Food", R.drawable.ic_diet))
            this.add(Kind(2, 1, "零食", "Snacks", R.drawable.ic_snack))
            this.add(Kind(3, 2, "水果", "Fruit", R.drawable.iconfinder_ic_free_fruit))
            this.add(Kind(4, 3, "交通", "Traffic", R.drawable.ic_traffic))
            this.add(Kind(5, 4, "运动", "Sports", R.drawable.ic_sport))
            this.add(Kind(6, 5, "日用", "Daily expenses", R.drawable.ic_necessities))
            this.add(Kind(7, 6, "学习", "Study", R.drawable.ic_learn))
            this.add(Kind(8, 7, "通讯", "Communication", R.drawable.ic_calls))
            this.add(Kind(9, 8, "数码", "Digital", R.drawable.ic_digital))
            this.add(Kind(10, 9, "娱乐", "Entertainment", R.drawable.ic_play))
            this.add(Kind(11, 10, "购物", "Shopping", R.drawable.ic_iconfinder_free_shopping))
            this.add(Kind(12, 11, "衣服", "Clothes", R.drawable.ic_clothes))
            this.add(Kind(13, 12, "美妆", "Makeups", R.drawable.ic_make_up))
            this.add(Kind(14, 13, "爱好", "Hobby", R.drawable.ic_iconfinder_free_hobby))
            this.add(Kind(15, 14, "宠物", "Pet", R.drawable.ic_pet))
            this.add(Kind(16, 15, "医疗", "Medical", R.drawable.ic_medical))
            this.add(Kind(17, 16, "小费", "Tips", R.drawable.ic_iconfinder_free_tips))
            this.add(Kind(18, 17, "理财", "Financial", R.drawable.ic_found))
            this.add(Kind(19, 18, "旅行", "Travel", R.drawable.ic_travel))
            this.add(Kind(20, 19, "烟酒", "Tobacco & wine", R.drawable.ic_tobacco_wine))
            this.add(Kind(21, 20, "水电", "Hydropower", R.drawable.ic_hydropower))
            this.add(Kind(22, 21, "住房", "Housing", R.drawable.ic_house))
            this.add(Kind(23, 22, "汽车", "Car", R.drawable.ic_car))
            this.add(Kind(24, 23, "礼物", "Gift", R.drawable.ic_gift))
            this.add(Kind(25, 24, "红包", "Red envelope", R.drawable.ic_red_packet))
            this.add(Kind(26, 25, "孩子", "Child", R.drawable.ic_child))
            this.add(Kind(27, 100, "其他", "Other", R.drawable.ic_other))
        }

    }

    /**
     * Once this runs, MyApplication.context can be read from code that has no Context of its own.
     */
    override fun onCreate() {
        super.onCreate()
        context = applicationContext
    }

}
