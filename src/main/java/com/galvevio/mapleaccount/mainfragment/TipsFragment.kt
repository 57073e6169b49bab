/*
 * Shows an information screen whose toolbar opens the host activity's navigation drawer and whose
 * buttons either navigate to other destinations or pop up text dialogs. onCreateView inflates the
 * layout. onActivityCreated runs once that view exists, looks each view up with requireView() and
 * attaches its click handler. Dialog text comes from string resources, inline strings or a buffer
 * built in onActivityCreated, and it is handed to FireMissilesDialogFragment, which keeps it in
 * its arguments. The connect button shows ConnectFragment instead, whose content is a fixed
 * layout, and every dialog goes through the activity's supportFragmentManager rather than this
 * fragment's child manager.
 */
package com.galvevio.mapleaccount.mainfragment

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.galvevio.mapleaccount.R

class TipsFragment : Fragment() {


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?

    ): View? {


        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; passing container still lets the root's XML layout params be resolved against
        // it.
        return inflater.inflate(R.layout.fragment_tips, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {


        // This runs after onCreateView has returned its view, so the requireView() calls below
        // find the inflated layout instead of throwing IllegalStateException.
        super.onActivityCreated(savedInstanceState)

        //为ToolBar增加导航栏图标，并设置点击逻辑
        val toolbar = requireView().findViewById<Toolbar>(R.id.tipsToolbar)
        toolbar.setNavigationIcon(R.drawable.ic_baseline_menu_24)
        requireView().findViewById<Toolbar>(R.id.tipsToolbar).setNavigationOnClickListener {
            //设置点击OnClickListener，弹出侧边栏
            val activity = requireActivity()
            // The drawer belongs to the host activity's layout, not to this fragment, so it is
            // searched from the activity; findViewById returns null when that activity has no view
            // with this id.
            val drawerLayout = activity.findViewById<DrawerLayout>(R.id.drawerLayout)
            // Skips the call when no drawer is found or it is already open, so a repeated tap on
            // the navigation icon has no further effect.
            if (drawerLayout != null && !drawerLayout.isOpen) {
                drawerLayout.open()
            }
        }




        val tipsDetail = StringBuffer()
        tipsDetail.append("V1.2(20210414)\n" +
                "1.添加了工具菜单,迁移图片画廊到工具侧边菜单\n" +
                "2.设置界面预增加首页和侧边栏图片设置，预增加图片导入功能\n" +
                "3.actionBar优化，优化了不同界面下头部菜单显示的图标\n" +
                "4.优化了更新日志页面\n" +
                "5.支持Android6.0以上账单数据导出和导入\n" +
                "\n" +
                "20210415\n" +
                "主页和侧边栏图片设置预处理基本完成，下一步将正式完成设置\n" +
                "20210416\n" +
                "实现了首页和侧边栏图片个性化设置，首页会在更改后立即生效，侧边栏会在下次重启后生效\n" +
                "navController不需要全局变量，只需要findNavController()便可以找到可用的navController\n" +
                "如果设置navController变量可能导致内存泄漏\n" +
                "20210418\n" +
                "增加了饼状图，优化了统计界面UI，暂停功能的添加，下一步将会逐渐优化程序重构UI界面，精简代码，多语言适配\n" +
                "20210420\n" +
                "修复了自定义键盘再记按钮重复触发的bug\n" +
                "20210422\n" +
                "添加了滑动列表侧滑菜单，将原来的滑动删除改为滑动菜单，防止误删除，同时提升了用户体验\n" +
                "20210422\n" +
                "重构部分代码，重新设计侧边栏和主页图片设置功能，增加了根据设置实时更新侧边栏图片的功能\n" +
                "侧边栏增加自定义文字功能，用户可根据需要自定义文字\n" +
                "20210425\n" +
                "代码重构，优化界面切换动画\n" +
                "20210426\n" +
                "增加了快捷记账栏，增加了每日记账提醒\n" +
                "20210428\n" +
                "语言本地化设置，数据存储结构优化，预增加自定义类型收支选项\n" +
                "20210501\n" +
                "本地化配置基本完成")

        tipsDetail.append("V1.1(20210410)\n" +
                "1.修复设置界面自动加载图片选项显示错误\n" +
                "2.优化了记账界面，种类选择的点击注册事件，节省了内存开销\n" +
                "3.优化了项目结构，删去了多余的代码，提高了APP运行效率4.完善了账单导入功能\n" +
                "\n" +
                "\n" +
                "\n")

        tipsDetail.append("V1.0(20210410)\n" +
                "tips:主界面记录可以左滑删除,删除后会有撤销提示,如果是误删除可以通过撤销恢复记录\n" +
                "几张界面,点击数字键盘上面的日期按钮可以选择日期\n" +
                "\n" +
                "\n------------------------\n\n\n\n")
        tipsDetail.append("\nTestV1.41(20210410)\n" +
                "1.感谢<晨风>的反馈,修复了数据为空时,滑动导致闪退的bug\n" +
                "2.优化了跳转统计界面时,toast会意外弹出的情况,优化了跳转体验\n" +
                "3.修复了侧边图片加载时导致异常闪退的bug\n" +
                "\n\n----------------------\n\n\n")
        tipsDetail.append("\nTestV1.4(20210410)\n" +
                "1.新增账单查询功能,用户可根据日期,备注,种类,类型,等查询账单(吐槽一下数据库的可变多条件查询...)\n" +
                "2.优化了首页没有数据时的显示状态\n" +
                "\n\n------------------------\n\n"

        )

        tipsDetail.append("\nTestV1.3(20210409)\n" +
                "1.新增首页账单范围选择，用户可在设置界面设置查看账单的范围\n" +
                "2.重新设置了设置界面默认字体\n" +
                "3.优化了首页数据加载方式\n" +
                "4.优化了导出账单选项,用户可以通过导出账单的方式灵活的进行数据的迁移\n" +
                "5.优化了设置界面图片画廊的显示，解决了图片画廊显示不全的Bug\n" +
                "6.由于数据冲突问题，暂停账单导入功能的开发，具体功能将在后面的版本逐渐完善\n" +
                "\n\n--------------------------------------\n\n\n"

        )

        tipsDetail.append("\nTestVI.2(20210408)\n" +
                "1.优化图表UI显示效果，增加数据填充动画\n" +
                "2.图表界面增加年支出收入选项,增加固定时间范围内各种类支出统计\n" +
                "3.增加了联网更新侧边栏以及主页图片功能，用户可根据需要开启或关闭\n" +
                "4.重构设置界面UI,优化界面显示,同时增加了增加了选择提示，防止误操作\n" +
                "5.修复了界面切换后点击下方提示导致程序闪退的Bug\n" +
                "6.增加字体，优化了文字显示\n" +
                "7.修复了部分BUG\n" +
                "\n---------------------------\n\n")

        tipsDetail.append("\nTestV1.1(20210408)\n" +
                "1.集成图表控件，优化图表界面显示\n" +
                "2.图表界面新增分类支出概览\n" +
                "3.新增xls即Excel文件导出功能，预增加xls文件导入功能，用户可导出Excel账单，方便数据保存和迁移\n" +
                "4.由于Android10以后版本对文件存储权限有了较大更改，更加注重数据的私密性，而且由于暂未做低版本适配，所以在旧的Android版本上导出功能可能会受到限制，需要手动打开存储权限\n" +
                "5.增加了图片画廊，用户可以加载免费的网络图片(暂未对请求次数做限制，但实际上由于使用的免费第三方图片获取Api,短时间内请求次数过多会拒绝请求，一段时间后恢复)\n" +
                "6.图片画廊仅仅是过渡阶段的一个插曲，后期视情况决定是否移除\n" +
                "7.修复了少许bug,优化了界面跳转的动画过渡\n" +
                "\n\n\n\n" +
                "\n---------------------------------------\n\n\n")
        tipsDetail.append("V1.0测试版本:\n" +
                "大致陈述一下本App的功能(以及以后将会添加的功能):\n" +
                "1.最基本的分类记账功能\n" +
                "2.表格统计，暂时只开发了统计当前周和月收入及支出的功能\n" +
                "3.输入金额最大支持20位整数及两位小数，再小就不支持了，如果没有输入金额或者输入金额为0，会认定为无效记录，不会添加记录\n" +
                "4.关于表格统计这一块，网上其实有很多比较优秀的开源库，但是最后想了想，还是自己开发了表格控件，包括输入键盘，也是自定义view，主要是为了学习自定义控件，所以这一块依旧有很大的改进空间\n" +
                "5.添加记录后，可以左滑或者右滑删除选定的记录，同时下面会弹出提示，防止误操作(如果是误操作，可以马上点击下面的提示条撤销删除)\n" +
                "6.侧边导航栏，除了点击图标可以弹出外，也可以在标题栏范围内，向右滑动弹出\n" +
                "个人感觉这种挤压式弹出比覆盖式弹出好看些(QQ和Google商店的区别)\n" +
                "7.记账主界面，向下滑动，添加记录按钮会自动隐藏，向上滑动会出现\n" +
                "8.后期会增加账单导出功能(可以用excel打开)\n" +
                "9.由于是测试阶段，所以数据库结构可能需要根据出现的bug进行调整，因此测试阶段的数据均不会保留\n" +
                "8.细心的朋友可能发现，从其他界面回到记账界面时，可能会有短暂的卡顿现象，这是由于数据加载以及界面重绘导致的，后期会优化数据加载的逻辑，增加转场动画\n" +
                "9.关于主界面以及侧边导航栏的图片，暂时不可改变，后期会动态从网络获取，同时由于没有切割图片尺寸，导致安装包大了两三兆，后期会优化App内置各种资源的大小\n" +
                "10.暂未增加不同语言适配(仅有中文界面)\n" +
                "11.正式上线后会更改签名密钥，所以正式版本和测试版本不兼容(相当于两个App)\n" +
                "\n" +
                "反馈QQ：12345678" )
        val formalVersionLog = StringBuffer()
        formalVersionLog.append("V1.020210201正式版本上线")

        // Read by the special-thanks listener, which captures this buffer and turns it into a
        // String at each tap.
        val specialThanksBuff = StringBuffer()
        specialThanksBuff.append("<晨风><Blue Sky><Momo>")

        requireView().findViewById<Button>(R.id.btnDevelopWord).setOnClickListener {
            // The string resource is resolved on every tap rather than once, so it follows the
            // locale of the configuration in effect at that moment.
            val developTalk = getString(R.string.developer_words)
            val developWordsFragment = FireMissilesDialogFragment(developTalk)
            val activity = requireActivity()
            // show(transaction, tag) adds the dialog to the transaction begun here and commits it.
            // The tag "sss" is shared by three of the text dialogs, so a lookup by that tag would
            // not tell which one is showing.
            developWordsFragment.show(activity.supportFragmentManager.beginTransaction(), "sss")
        }
        requireView().findViewById<Button>(R.id.btnFormalVersionUpLog).setOnClickListener {
            // Same flow as the developer-words button, with the update-log resource as the dialog
            // text.
            val updateLog = getString(R.string.update_lop)
            val formalVersionLogFragment = FireMissilesDialogFragment(updateLog)
            val activity = requireActivity()
            formalVersionLogFragment.show(activity.supportFragmentManager.beginTransaction(), "sss")


        }
        requireView().findViewById<Button>(R.id.btnSpecialThanks).setOnClickListener {
            val specialThanksStr = specialThanksBuff.toString()
            // The snapshot string is passed to the constructor, which stores it in the arguments
            // Bundle, so the dialog keeps the text even if it is re-created.
            val specialThanksFragment = FireMissilesDialogFragment(specialThanksStr)
            val activity = requireActivity()
            specialThanksFragment.show(activity.supportFragmentManager.beginTransaction(), "sss")


        }
        //导航至赞助页面
        requireView().findViewById<Button>(R.id.btnSupportAuthor).setOnClickListener {
            // navigate() takes an action id from the navigation graph; if the current destination
            // has no such action, Navigation throws IllegalArgumentException, so this id must
            // match an action defined for this fragment.
            findNavController().navigate(R.id.action_tipsFragment_to_supportFragment)

        }
        //联系我们
        requireView().findViewById<Button>(R.id.btnConnectAuthor).setOnClickListener {

            // A new ConnectFragment is created on every tap. It shows only dialog_connect_author
            // and a close button.
            val connectFragment = ConnectFragment()
            val activity = requireActivity()
            // This overload takes the manager itself and creates and commits its own transaction,
            // unlike the other buttons, which pass in a transaction they began.
            connectFragment.show(activity.supportFragmentManager, "Connect")

        }

        requireView().findViewById<Button>(R.id.btnTipOpenSource).setOnClickListener {
            // The credits text is built inline in English instead of coming from a string
            // resource, so it does not change with the app's locale.
            val openSourceMessage = "MPAndroidChart\n" +
                    "A powerful & easy to use chart library for Android\n" +
                    "https://github.com/PhilJay/MPAndroidChart\n" +
                    "Glide\n" +
                    "Glide is a fast and efficient open source media management and image loading framework for Android that wraps media decoding, memory and disk caching, and resource pooling into a simple and easy to use interface.\n" +
                    "https://github.com/bumptech/glide\n" +
                    "POI\n" +
                    "http://poi.apache.org/\n" +
                    "Gson\n" +
                    "Gson is a Java library that can be used to convert Java Objects into their JSON representation. It can also be used to convert a JSON string to an equivalent Java object. Gson can work with arbitrary Java objects including pre-existing objects that you do not have source-code of\n" +
                    "https://github.com/google/gson\n" +
                    "volley\n" +
                    "Volley is an HTTP library that makes networking for Android apps easier and, most importantly, faster.\n" +
                    "https://github.com/google/volley\n"

            val openSourceMessageFrag = FireMissilesDialogFragment(openSourceMessage)
            val activity = requireActivity()
            // Uses its own tag, so this dialog can be told apart from the "sss" dialogs through
            // the fragment manager.
            openSourceMessageFrag.show(activity.supportFragmentManager.beginTransaction(), "Open Source Permission")

        }


        requireView().findViewById<Button>(R.id.btnTipUseInstruction).setOnClickListener {
            // Same rule as the support button: the action must exist for this destination in the
            // navigation graph or navigate() throws.
            findNavController().navigate(R.id.action_tipsFragment_to_instructionFragment)

        }


    }

    // A nested class, not a local one, so the fragment manager can re-create it after a rotation.
    class ConnectFragment : DialogFragment() {
        /**
         * Builds the dialog from the host activity; when the fragment is not attached, activity is
         * null and the elvis branch throws IllegalStateException instead of returning a dialog.
         */
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            return activity?.let { hostActivity ->
                val builder = AlertDialog.Builder(hostActivity)
                // Get the layout inflater
                val inflater = requireActivity().layoutInflater


                // The layout is inflated with a null parent because the AlertDialog supplies its
                // own container; the root's layout params from XML are therefore not applied.
                builder.setView(inflater.inflate(R.layout.dialog_connect_author, null))
                        .setNegativeButton(R.string.close) { dialog, id ->
                            this.dialog?.cancel()
                        }
                builder.create()
            } ?: throw IllegalStateException("Activity cannot be null")
        }
    }

    /**
     * Shows the given text in the dialog_word layout with a single close button. The text is
     * passed in through the constructor, kept in the arguments so that the fragment manager can
     * re-create the dialog after a rotation, and read each time onCreateDialog builds the dialog.
     */
    class FireMissilesDialogFragment() : DialogFragment() {

        /**
         * The empty primary constructor lets the fragment manager instantiate the class on
         * re-creation, while the buttons use this one; for example
         * FireMissilesDialogFragment("text") stores "text" under the key "textContent".
         */
        constructor(textContent: String) : this() {
            arguments = Bundle().apply { putString("textContent", textContent) }
        }

        /**
         * A getter, not a stored field, so it reads the Bundle on each access. requireArguments()
         * throws IllegalStateException if the fragment was built with the empty constructor and no
         * arguments were set, and getString returns null when the key is absent.
         */
        private val textContent: String? get() = requireArguments().getString("textContent")

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {


            val dialogText = StringBuffer()
            // StringBuffer.append with a null String appends the four characters "null", so a
            // missing text shows that word rather than an empty dialog.
            dialogText.append(textContent)

            return activity?.let {
                // Use the Builder class for convenient dialog construction
                val builder = AlertDialog.Builder(it)
                // Get the layout inflater
                val inflater = requireActivity().layoutInflater
                val dialogView = inflater.inflate(R.layout.dialog_word, null)
                // The lookup is made in the freshly inflated view, so dialog_word must contain a
                // TextView with id textViewdevelop; otherwise findViewById returns null and the
                // next line throws.
                val textView = dialogView.findViewById<TextView>(R.id.textViewdevelop)
                textView.text = dialogText

                // The close button follows the same rule as ConnectFragment: it cancels the
                // fragment's dialog, which dismisses the fragment as well.
                builder.setView(dialogView)
                        .setNegativeButton(R.string.close) { dialog, id ->
                            this.dialog?.cancel()
                        }
                // Create the AlertDialog object and return it
                builder.create()
            } ?: throw IllegalStateException("Activity cannot be null")

        }
    }
}
