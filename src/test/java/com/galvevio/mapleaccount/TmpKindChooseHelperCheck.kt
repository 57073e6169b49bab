package com.galvevio.mapleaccount

import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.galvevio.mapleaccount.broadcast.EditReceiver
import com.galvevio.mapleaccount.editfragment.KindChooseFragment
import com.galvevio.mapleaccount.myview.NumberKeyboard
import com.galvevio.mapleaccount.room.ItemDatabase
import com.galvevio.mapleaccount.util.MyApplication
import kotlinx.coroutines.MainScope
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TmpKindChooseHelperCheck {
    private fun idle() { repeat(20) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle() } }

    @Test
    fun check() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, EditActivity::class.java).putExtra("type", 0).putExtra("kind", 3L)
            .putExtra("id", 7L).putExtra("number", "12.5").putExtra("note", "n").putExtra("date", 1700000000000L)
        val act = Robolectric.buildActivity(EditActivity::class.java, intent).setup().get()
        idle()
        val frag = act.supportFragmentManager.fragments.filterIsInstance<KindChooseFragment>()
        println("fragments=" + frag.size + " sel=" + frag.map { it.getSelection() })
        val rv = frag[0].requireView().findViewById<RecyclerView>(R.id.recyclerViewKindChoose)
        rv.measure(1080, 1500); rv.layout(0, 0, 1080, 1500)
        println("rv items=" + rv.adapter!!.itemCount + " children=" + rv.childCount)
        assertEquals(2, frag[0].getSelection())
        rv.findViewHolderForAdapterPosition(5)!!.itemView.performClick()
        assertEquals(5, frag[0].getSelection())

        // new item saved
        val act2 = Robolectric.buildActivity(EditActivity::class.java, Intent(app, EditActivity::class.java)).setup().get()
        idle()
        val kb = act2.findViewById<NumberKeyboard>(R.id.keyboard_edit)
        kb.setText("8.5")
        act2.supportFragmentManager.fragments.filterIsInstance<KindChooseFragment>()[0].setSelection(4)
        kb.onViewClicked.onFinishClicked(0f, 0f)
        idle()
        val dao = ItemDatabase.getDatabase(app, MainScope()).itemDao()
        val all = dao.loadAllItemsASC()
        println("items=" + all + " ids=" + all.map { it.id })
        assertEquals(1, all.size)
        assertEquals(MyApplication.listCost[4].id, all[0].kind)

        EditReceiver().onReceive(app, Intent("com.galvevio.mapleaccount.MY_EDIT_BROADCAST"))
        val started = shadowOf(app).nextStartedActivity
        println("started=" + started + " flags=" + started.flags)
        assertEquals(EditActivity::class.java.name, started.component!!.className)
    }
}
