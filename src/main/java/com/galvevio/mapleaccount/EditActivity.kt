/*
 * Lets the user create a new cost or income record, or edit an existing one, and saves it through
 * ItemViewModel. The launching intent supplies the record's fields; an id of -1 means a new
 * record. Two KindChooseFragment pages (cost at position 0, income at 1) share a ViewPager2 with
 * tabs, and whichever page is showing at save time decides the record's type and kind. The
 * NumberKeyboard supplies the amount, and the date picker updates the stored year, month and day.
 * Both keyboard action buttons go through funUpdateOrInsertItem, which checks the amount, builds
 * an Item, inserts or updates it, then either finishes or clears the form for another entry.
 */
package com.galvevio.mapleaccount

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.galvevio.mapleaccount.editfragment.KindChooseFragment
import com.galvevio.mapleaccount.myview.NumberKeyboard
import com.galvevio.mapleaccount.room.Item
import com.galvevio.mapleaccount.room.ItemViewModel
import com.galvevio.mapleaccount.util.MyApplication
import com.galvevio.mapleaccount.util.MyDateUtils
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Calendar
import java.util.TimeZone

class EditActivity : AppCompatActivity() {

    private lateinit var itemViewModel: ItemViewModel

    /**
     * Stays -1 for a new record and is set back to -1 after an "add another" save, so the next
     * save inserts instead of updating.
     */
    private var idIntent: Long = -1
    private var typeIntent = -1 //0: cost, 1: income
    /**
     * Holds the amount as text. It becomes "0" when the intent has no "number" extra and is
     * re-read from the keyboard on every save.
     */
    private var numberIntent = "0.0"
    private var kindIntent: Long = -1 //id of the chosen kind
    /**
     * Read from the intent and copied into every saved Item unchanged; nothing in this class
     * modifies it.
     */
    private var flagIntent = 0
    private var noteIntent = ""
    /**
     * Replaced by the current time for a new record. Its time of day survives a date change
     * because only year, month and day are overwritten at save.
     */
    private var dateIntent: Long = -1

    /**
     * These hold positions in MyApplication.listCost and listIncome, not kind ids.
     */
    private var costKindSelected = 0
    private var incomeKindSelected = 0
    private lateinit var costFragment: KindChooseFragment
    private lateinit var incomeFragment: KindChooseFragment
    /**
     * Shared by setup, the picker listener and the save; each user sets timeInMillis first.
     */
    private var calendar: Calendar = Calendar.getInstance()
    /**
     * Hold the chosen date parts between picking and saving; MONTH is zero-based as in Calendar.
     */
    private var mYear:Int = 0
    private var mMonth:Int = 0
    private var mDay:Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit)
        itemViewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(
            ItemViewModel::class.java)
        typeIntent = intent.getIntExtra("type",-1)
        numberIntent = intent.getStringExtra("number")?:"0"
        kindIntent = intent.getLongExtra("kind",-1)
        flagIntent = intent.getIntExtra("flag",0)
        idIntent = intent.getLongExtra("id",-1)
        noteIntent = intent.getStringExtra("note")?: ""
        dateIntent = intent.getLongExtra("date",-1)

        // These instances are kept in fields and also returned by the adapter, so the save can
        // call getSelection on either page.
        costFragment = KindChooseFragment(MyApplication.listCost)
        incomeFragment = KindChooseFragment(MyApplication.listIncome)

        val pager = findViewById<ViewPager2>(R.id.viewpager_edit)

        pager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {
                return 2
            }
            override fun createFragment(position: Int): Fragment {
                return if (position == 0) costFragment else incomeFragment
            }

        }

        val tabLayout = findViewById<TabLayout>(R.id.tablayout_edit)

        // Titles follow the same order as the adapter, so tab 0 is cost and tab 1 is income.
        TabLayoutMediator(tabLayout, pager) { tab, position ->
            tab.text = when(position) {
                0 ->  getString(R.string.edit_tab_layout_cost)
                else -> getString(R.string.edit_tab_layout_income)
            }
        }.attach()

        if (idIntent == -1.toLong()) {      //new item
            costKindSelected = 0
            incomeKindSelected = 0
            dateIntent = System.currentTimeMillis()
            findViewById<TextView>(R.id.txt_edit_number).text = "0.0"
        } else {                            //existing item: restore its values
            val editText = findViewById<EditText>(R.id.edit_edit_note)
            editText.setText(noteIntent)

            when (typeIntent) {
                0 -> {
                    pager.currentItem = 0
                    // If no kind has this id, find gives null and indexOf then yields -1, which is
                    // what setSelection receives.
                    val item = MyApplication.listCost.find { it.id == kindIntent }
                    costKindSelected = MyApplication.listCost.indexOf(item)
                    costFragment.setSelection(costKindSelected)
                }
                else -> {
                    pager.currentItem = 1
                    val item = MyApplication.listIncome.find { it.id == kindIntent }
                    incomeKindSelected = MyApplication.listIncome.indexOf(item)
                    incomeFragment.setSelection(incomeKindSelected)
                }
            }

            // setText reports by its Boolean result whether the amount string was accepted. The
            // display is then taken from getOriginalText rather than from the raw extra.
            val setFlag = findViewById<NumberKeyboard>(R.id.keyboard_edit).setText(numberIntent)
            if (!setFlag) {
                Toast.makeText(this, getString(R.string.edit_number_format_error), Toast.LENGTH_SHORT).show()
            }
            findViewById<TextView>(R.id.txt_edit_number).text = findViewById<NumberKeyboard>(R.id.keyboard_edit).getOriginalText()
        }

        // Breaks the starting timestamp into date parts in the default time zone.
        calendar.timeInMillis = dateIntent
        mYear = calendar.get(Calendar.YEAR)
        mMonth = calendar.get(Calendar.MONTH)
        mDay = calendar.get(Calendar.DAY_OF_MONTH)
        //the picker works in UTC, so shift by the local offset
        val millis: Long = dateIntent + TimeZone.getDefault().getOffset(dateIntent)
        val datePicker =
            MaterialDatePicker.Builder.datePicker().setTitleText("Choose Date").setSelection(millis)
                .setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR).build()
        //mirror the keyboard input in the number text
        findViewById<NumberKeyboard>(R.id.keyboard_edit).setOnClickListener {
            var originalText = findViewById<NumberKeyboard>(R.id.keyboard_edit).getOriginalText()
            findViewById<TextView>(R.id.txt_edit_number).text = originalText
            if (originalText.isEmpty()) {
                findViewById<TextView>(R.id.txt_edit_number).text = "0.0"
            }
        }

        findViewById<Button>(R.id.btnEditDatePick).setOnClickListener {
            datePicker.show(supportFragmentManager, "date")
        }

        findViewById<Button>(R.id.btnEditDatePick).text = MyDateUtils.longToFormatMD(dateIntent)
        datePicker.addOnPositiveButtonClickListener {
            // The picker returns UTC midnight of the chosen day; in UTC+8, D 00:00 UTC minus 8
            // hours is local midnight of D. Only the date parts taken from it are used at save.
            val picked = it - TimeZone.getDefault().getOffset(it) //back from the picker's UTC day
            findViewById<Button>(R.id.btnEditDatePick).text = MyDateUtils.longToFormatMD(picked)
            calendar.timeInMillis = picked
            mYear = calendar.get(Calendar.YEAR)
            mMonth = calendar.get(Calendar.MONTH)
            mDay = calendar.get(Calendar.DAY_OF_MONTH)
        }

        // Each button records which one was pressed before the shared save; the flag is read later
        // in the insert or update callback.
        findViewById<NumberKeyboard>(R.id.keyboard_edit).setOnViewClickListener(object: NumberKeyboard.OnViewClicked {
            override fun onFinishClicked(x: Float, y: Float) {
                isAgainClicked = 0
                funUpdateOrInsertItem()
            }

            override fun onAgainClicked(x: Float, y: Float) {
                isAgainClicked = 1
                funUpdateOrInsertItem()
            }

        })

        // The close icon and the back key both start MainActivity without calling finish.
        findViewById<ImageView>(R.id.imageClose).setOnClickListener {
            val intent = Intent(this, MainActivity::class.java)
            this.startActivity(intent)
        }
    }

    override fun onBackPressed() {
        val intent = Intent(this, MainActivity::class.java)
        this.startActivity(intent)
    }

    private var isAgainClicked = 0 // 0: finish; 1: add another

    /**
     * Builds the record from the current page, selection, date, note and keyboard amount, then
     * validates and saves it.
     */
    private fun funUpdateOrInsertItem() {
        val pager = findViewById<ViewPager2>(R.id.viewpager_edit)
        val position = pager.currentItem
        // The type comes from the visible page, and the kind id comes from that page's selected
        // index in the matching list.
        if (position == 0) {
            typeIntent = 0
            kindIntent = MyApplication.listCost[costFragment.getSelection()].id
        } else {
            typeIntent = 1
            kindIntent = MyApplication.listIncome[incomeFragment.getSelection()].id
        }
        // Keeps the original time of day and replaces only the date. For example, 10:15 on 3 March
        // with 7 March picked becomes 10:15 on 7 March.
        calendar.timeInMillis = dateIntent
        calendar.set(Calendar.YEAR, mYear)
        calendar.set(Calendar.MONTH, mMonth)
        calendar.set(Calendar.DAY_OF_MONTH, mDay)
        dateIntent = calendar.timeInMillis
        val editText = findViewById<EditText>(R.id.edit_edit_note)
        noteIntent = editText.text.toString()
        numberIntent = findViewById<NumberKeyboard>(R.id.keyboard_edit).getText()
        // The keyboard text is parsed as a BigDecimal; an empty amount, or one that is zero or
        // negative, is rejected.
        if (numberIntent.isEmpty() || BigDecimal(numberIntent).compareTo(BigDecimal.ZERO) <= 0) {
            //amount is not positive: vibrate, warn and shake the number
            val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
            if (vibrator.hasVibrator()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // On API 26 and above this plays three pulses of 10, 20 and 10 ms with the
                    // middle at full strength, and -1 means no repeat. Older devices get a single
                    // 100 ms vibration.
                    vibrator.vibrate(VibrationEffect.createWaveform(longArrayOf(10, 20, 10), intArrayOf(10, VibrationEffect.MAX_AMPLITUDE, 10), -1))
                } else {
                    vibrator.vibrate(100)
                }
            }

            if (typeIntent == 0) {
                Toast.makeText(this, getString(R.string.edit_cost_number_is_zero_tip), Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, getString(R.string.edit_income_number_is_zero_tip), Toast.LENGTH_SHORT).show()
            }

            // These animators shrink the number to half size, enlarge it to 1.2 and finally return
            // it to normal. The set's 150 ms duration applies to each child animator.
            val scaleXDown = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.txt_edit_number), "scaleX", 0.5f)
            val scaleYDown = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.txt_edit_number), "scaleY", 0.5f)
            val scaleXRecover = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.txt_edit_number), "scaleX", 1.0f)
            val scaleYRecover = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.txt_edit_number), "scaleY", 1.0f)
            val scaleBigX = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.txt_edit_number), "scaleX", 1.2f)
            val scaleBigY = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.txt_edit_number), "scaleY", 1.2f)
            val scaleBigXBeforeRecover = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.txt_edit_number), "scaleX", 1.2f)
            val scaleBigYBeforeRecover = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.txt_edit_number), "scaleY", 1.2f)
            val animator = AnimatorSet()
            animator.play(scaleBigX).with(scaleBigY).after(scaleXDown).after(scaleYDown).after(20)
            animator.play(scaleBigXBeforeRecover).with(scaleBigYBeforeRecover).before(scaleXRecover).before(scaleYRecover).after(6)
            animator.duration = 150
            animator.start()

            // Nothing is saved and the form keeps its contents, so the user can correct the
            // amount.
            return
        } else {
            // The amount is rounded half-up to two decimals and printed without trailing zeros or
            // an exponent: "12.345" becomes "12.35", "5.10" becomes "5.1", and "100" stays "100".
            val item = Item(dateIntent,
                typeIntent,
                BigDecimal(numberIntent).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString(),
                kindIntent,
                noteIntent,
                flagIntent
            )
            if (idIntent == -1.toLong()) {  //insert a new item
                itemViewModel.insert(item) {
                    Toast.makeText(this, getString(R.string.edit_add_item_success), Toast.LENGTH_SHORT).show()
                    // Only the amount and note are cleared; the page, kind selection and date
                    // carry over to the next entry.
                    if (isAgainClicked == 1) {  //reset the form for another entry
                        findViewById<TextView>(R.id.txt_edit_number).text = "0.0"
                        findViewById<NumberKeyboard>(R.id.keyboard_edit).clearText()
                        idIntent = -1
                        val editText = findViewById<EditText>(R.id.edit_edit_note)
                        editText.text.clear()
                        noteIntent = ""
                    } else {
                        finish()
                    }
                }
            }
            else {                          //update the existing item
                // Giving the Item the existing id makes the update replace that record.
                item.id = idIntent
                itemViewModel.update(item) {
                    Toast.makeText(this, getString(R.string.edit_update_item_success), Toast.LENGTH_SHORT).show()
                    if (isAgainClicked == 1) {  //reset the form for another entry
                        findViewById<TextView>(R.id.txt_edit_number).text = "0.0"
                        findViewById<NumberKeyboard>(R.id.keyboard_edit).clearText()
                        // Clearing the id here makes the next save after an update insert a new
                        // record instead of overwriting the one just edited.
                        idIntent = -1
                        val editText = findViewById<EditText>(R.id.edit_edit_note)
                        editText.text.clear()
                        noteIntent = ""
                    } else {
                        finish()
                    }
                }
            }
        }
    }
}
