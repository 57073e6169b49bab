/*
 * Settings screen for the account app: it restores each option from the private "settingData"
 * preferences and writes the user's changes back, and it exports all bills to an .xls workbook or
 * imports them from one. onActivityCreated wires every control, setting each switch's state before
 * attaching its listener. Export and import start from ExportOrImportBottomSheetDialog, whose
 * listener stores the chosen language in exportType or importType before exportExcelXls or the
 * document picker runs. Export runs on the IO dispatcher and reports through MainScope; import
 * returns through onActivityResult, checks the header and inserts all rows through ItemViewModel
 * at once.
 */
package com.galvevio.mapleaccount.mainfragment

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.work.BackoffPolicy
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import com.galvevio.mapleaccount.R
import com.galvevio.mapleaccount.entity.Kind
import com.galvevio.mapleaccount.room.Item
import com.galvevio.mapleaccount.room.ItemViewModel
import com.galvevio.mapleaccount.service.ToolService
import com.galvevio.mapleaccount.util.MyApplication
import com.galvevio.mapleaccount.util.MyDateUtils
import com.galvevio.mapleaccount.util.MyNumUtils
import com.galvevio.mapleaccount.viewmodel.MainViewModel
import com.galvevio.mapleaccount.workmanager.SimpleWorkManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.slider.LabelFormatter
import com.google.android.material.slider.Slider
import com.google.android.material.switchmaterial.SwitchMaterial

import java.io.BufferedOutputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.apache.poi.hssf.usermodel.HSSFSheet
import org.apache.poi.hssf.usermodel.HSSFWorkbook
import org.apache.poi.ss.usermodel.Cell
import org.apache.poi.ss.usermodel.CellType
import org.apache.poi.ss.usermodel.Row
import org.apache.poi.ss.util.WorkbookUtil

class SettingFragment : Fragment() {

    /**
     * Taken from the activity's ViewModelProvider, so it is the same instance other fragments of
     * this activity get; exportExcelXls reads all items through it and importExcelXls inserts
     * through it.
     */
    lateinit var itemViewModel: ItemViewModel
    private lateinit var mSettingToolBar: Toolbar
    private lateinit var mSlide: Slider;
    /**
     * Opened on "settingData" in onCreateView; every key this fragment reads or writes
     * (indexDataRange, isOpenSaveDelete, isOpenFastAccount, isDailyPush, isOpenFirstOpenApp) lives
     * in this one preference file.
     */
    private lateinit var prefs: SharedPreferences
    /**
     * Assigned only inside exportExcelXls, just before its result message is posted, and read only
     * by those messages to decide whether to show them; being lateinit, reading it before any
     * export has set it throws.
     */
    internal lateinit var excelPath: File;
    /**
     * Set by the export sheet's listener before requestPermission runs; any value other than 1
     * makes exportExcelXls write the Chinese type label and kind title.
     */
    internal var exportType = 1;//1:英文,2.中文
    /**
     * Set by the import sheet's listener before the picker opens; 1 matches the Kind column
     * against enTitle, any other value against title.
     */
    internal var importType = 1;//1:英文,2.中文


    companion object {
        /**
         * Shared by the storage permission request and the all-files branch of onActivityResult,
         * so either answer leads back to exportExcelXls.
         */
        private const val REQUEST_CODE = 1024
        /**
         * Marks the document picker result that carries the file to import.
         */
        private const val EXCEL_IMPORT_CODE = 12
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Activity scope means this is the same ItemViewModel the activity's other fragments see,
        // not one owned by this fragment.
        itemViewModel = ViewModelProvider(requireActivity(),
            ViewModelProvider.AndroidViewModelFactory(requireActivity().application))
            .get(ItemViewModel::class.java)
        //获取设置存储,只允许自己这个程序访问,MODE_PRIVATE代表只允许自己程序访问
        prefs = requireContext().getSharedPreferences("settingData", Context.MODE_PRIVATE)

        val view = inflater.inflate(R.layout.fragment_setting, container, false)
        mSettingToolBar = view.findViewById(R.id.settingToolbar)
        mSlide = view.findViewById(R.id.sliderBillRange)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mSettingToolBar.setNavigationIcon(R.drawable.ic_baseline_menu_24)
        mSettingToolBar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The drawer belongs to the host activity's layout; the null check makes the menu
                // icon do nothing when that view is absent, and a drawer that is already open is
                // left as it is.
                val drawerLayout: DrawerLayout? =
                    requireActivity().findViewById(R.id.drawerLayout)
                if (drawerLayout != null && !drawerLayout.isOpen()) {
                    // Open Drawer
                    drawerLayout.open()
                }
            }
        })

        // Only the four stops 0, 30, 60 and 90 get a label; any other value, after passing through
        // MyNumUtils.getNumInt as text, gets an empty string.
        mSlide.setLabelFormatter(LabelFormatter { value ->
            when (MyNumUtils.getNumInt(value.toString())) {
                0 -> return@LabelFormatter getString(R.string.setting_slide_week)
                30 -> return@LabelFormatter getString(R.string.setting_slide_month)
                60 -> return@LabelFormatter getString(R.string.setting_slide_year)
                90 -> return@LabelFormatter getString(R.string.setting_slide_total)
            }
            ""
        })

        //excel数据导入事件
        val btnOpenFile = requireView().findViewById<Button>(R.id.btnOpenFile)
        // The choice is stored before the picker opens because importExcelXls reads importType
        // only later, when the picked file comes back in onActivityResult.
        val importListener = object :
            ExportOrImportBottomSheetDialog.MyDialogListener {
            override fun chooseResult(languageType: Int) {
                importType = languageType;
                importExcelXlsBefore();
            }
        };
        btnOpenFile.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // false selects the import title inside the sheet.
                val exportOrImportBottomDialog = ExportOrImportBottomSheetDialog(false)
                exportOrImportBottomDialog.show(
                    requireActivity().supportFragmentManager,
                    "Import")
                exportOrImportBottomDialog.myDialogListener = importListener

            }
        })

        //excel导出事件
        val btnExportExcel = requireView().findViewById<Button>(R.id.btnExportExcel)
        // The choice is stored before requestPermission because the export may start only after a
        // permission answer, and exportExcelXls reads exportType then.
        val exportListener = object :
            ExportOrImportBottomSheetDialog.MyDialogListener {
            override fun chooseResult(languageType: Int) {
                exportType = languageType;
                requestPermission();
            }
        };
        btnExportExcel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // true selects the export title inside the sheet.
                val exportOrImportBottomDialog = ExportOrImportBottomSheetDialog(true)
                exportOrImportBottomDialog.show(
                    requireActivity().supportFragmentManager,
                    "Export")
                exportOrImportBottomDialog.myDialogListener = exportListener
            }
        })
        // A sheet that the fragment manager re-created after a rotation gets its listener again.
        (requireActivity().supportFragmentManager.findFragmentByTag("Import")
                as? ExportOrImportBottomSheetDialog)?.myDialogListener = importListener
        (requireActivity().supportFragmentManager.findFragmentByTag("Export")
                as? ExportOrImportBottomSheetDialog)?.myDialogListener = exportListener


        // Same activity scope as itemViewModel; the set* calls below and in the touch listener
        // choose the bill time range this setting controls.
        val mainViewModel = ViewModelProvider(requireActivity(),
            ViewModelProvider.AndroidViewModelFactory(requireActivity().application))
            .get(MainViewModel::class.java)
        //设置首页账单时间范围的初始值
        when (prefs.getInt("indexDataRange", 1)) {
            // The preference holds an index 0..3, mapped here to slider values 0, 30, 60 and 90; a
            // missing key defaults to 1, the month stop. Any other stored number matches no
            // branch, so the slider keeps its layout value and no range is set.
            0 -> {
                requireView().findViewById<Slider>(R.id.sliderBillRange).value = 0F
                requireView().findViewById<TextView>(R.id.txtSlideTitle)
                    .setText(getString(R.string.setting_index_interval_week))
                // The touch listener below fires only when a finger lifts, not for this
                // programmatic value, so the view model is set here directly to match the restored
                // range.
                mainViewModel.setWeek()
            }
            1 -> {
                requireView().findViewById<Slider>(R.id.sliderBillRange).value = 30F
                requireView().findViewById<TextView>(R.id.txtSlideTitle)
                    .setText(getString(R.string.setting_index_interval_month))
                mainViewModel.setMonth()
            }
            2 -> {
                requireView().findViewById<Slider>(R.id.sliderBillRange).value = 60F
                requireView().findViewById<TextView>(R.id.txtSlideTitle)
                    .setText(getString(R.string.setting_index_interval_year))
                mainViewModel.setYear()
            }
            3 -> {
                requireView().findViewById<Slider>(R.id.sliderBillRange).value = 90F
                requireView().findViewById<TextView>(R.id.txtSlideTitle)
                    .setText(getString(R.string.setting_index_interval_total))
                mainViewModel.setTotal()
            }
        }

        //监听slide变化的
        requireView().findViewById<Slider>(R.id.sliderBillRange)
            .addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
                override fun onStartTrackingTouch(slider: Slider) {
                }

                // Runs only when the user lifts the finger, so a drag across several stops updates
                // the view model and the preference once, for the final position.
                override fun onStopTrackingTouch(slider: Slider) {
                    val editor = prefs.edit()
                    val value = BigDecimal(slider.value.toString())
                    // The rounding mode BigDecimal.ROUND_HALF_UP means the slider value is
                    // rounded to a whole number first (29.6 becomes 30). Only 0, 30, 60 and 90
                    // change anything. The preference stores the index 0..3, not the slider value.
                    // Any other value puts nothing in the editor, so the apply() below commits
                    // nothing.
                    when (value.setScale(0, BigDecimal.ROUND_HALF_UP).toInt()) {
                        0 -> {
                            mainViewModel.setWeek()
                            editor.putInt("indexDataRange", 0)
                            requireView().findViewById<TextView>(R.id.txtSlideTitle)
                                .setText(getString(R.string.setting_index_interval_week))
                        }
                        30 -> {
                            mainViewModel.setMonth()
                            editor.putInt("indexDataRange", 1)
                            requireView().findViewById<TextView>(R.id.txtSlideTitle)
                                .setText(getString(R.string.setting_index_interval_month))
                        }
                        // Example: a release at 60.0 rounds to 60, calls setYear and stores index
                        // 2, which the restore code above maps back to 60F on the next visit.
                        60 -> {
                            mainViewModel.setYear()
                            editor.putInt("indexDataRange", 2)
                            requireView().findViewById<TextView>(R.id.txtSlideTitle)
                                .setText(getString(R.string.setting_index_interval_year))
                        }
                        90 -> {
                            mainViewModel.setTotal()
                            editor.putInt("indexDataRange", 3)
                            requireView().findViewById<TextView>(R.id.txtSlideTitle)
                                .setText(getString(R.string.setting_index_interval_total))
                        }
                    }
                    // A single apply() commits whatever the matched branch put in this editor.
                    editor.apply()
                }


            })
        //是否打开保留删除内容
        val switchSettingSafeDelete = requireView().findViewById<SwitchMaterial>(R.id.switchSettingSafeDelete)
        // The stored value is applied before the listener is attached, so restoring it shows no
        // toast and writes nothing; a missing key defaults to true.
        switchSettingSafeDelete.isChecked = prefs.getBoolean("isOpenSaveDelete", true)

        requireView().findViewById<SwitchMaterial>(R.id.switchSettingSafeDelete)
            .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
                    if (isChecked) {
                        prefs.edit().putBoolean("isOpenSaveDelete", true).apply()
                        Toast.makeText(requireContext(),
                            getString(R.string.setting_opened),
                            Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        prefs.edit().putBoolean("isOpenSaveDelete", false).apply()
                        Toast.makeText(requireContext(),
                            getString(R.string.setting_closed),
                            Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            })

        //点击导航到图标设置Fragment
        val btnIndexImgSet = requireView().findViewById<Button>(R.id.btnIndexImgSet)
        btnIndexImgSet.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findNavController().navigate(R.id.action_settingFragment_to_imageSetFragment)
            }
        }
        )

        //点击导航到绘图设置Fragment
        val btnDrawSetting = requireView().findViewById<Button>(R.id.btnDrawSetting)
        btnDrawSetting.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findNavController().navigate(R.id.action_settingFragment_to_drawPhotoSetFragment)
            }
        }
        )

        //开启activity service进行快速记账
        val switchIsOpenFastAccount =
            requireView().findViewById<SwitchMaterial>(R.id.switchIsOpenFastAccount)
        // Set before the listener exists, so restoring true does not start ToolService here; the
        // service is started or stopped only when the user flips the switch.
        switchIsOpenFastAccount.isChecked = prefs.getBoolean("isOpenFastAccount", true)

        requireView().findViewById<SwitchMaterial>(R.id.switchIsOpenFastAccount)
            .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
                    if (isChecked) {
                        prefs.edit().putBoolean("isOpenFastAccount", true).apply()
                        val intent = Intent(requireActivity(), ToolService::class.java)
                        requireActivity().startService(intent)
                    } else {
                        prefs.edit().putBoolean("isOpenFastAccount", false).apply()
                        val intent = Intent(requireActivity(), ToolService::class.java)
                        requireActivity().stopService(intent)
                    }
                }
            })

        //使用workManager
        //workName为标识workManager的名字
        val workName = "workName"
        //构建request,addTag添加标签
        val request = PeriodicWorkRequest
            //参数为间隔运行的时间
            .Builder(SimpleWorkManager::class.java, 15, TimeUnit.HOURS)
            //该任务添加的标签
            .addTag("simple")
            //重试任务时的退避策略,延迟时间为10秒
            .setBackoffCriteria(BackoffPolicy.LINEAR, 10, TimeUnit.SECONDS)
            .build()

        //获取上次用户设置的任务状态并做相应的执行
        val switchIsOpenDailyNot = requireView().findViewById<SwitchMaterial>(R.id.switchIsOpenDailyNot)
        // Defaults to true; as with the other switches, restoring it enqueues nothing, and any
        // work enqueued earlier under workName stays with WorkManager.
        switchIsOpenDailyNot.isChecked = prefs.getBoolean("isDailyPush", true)

        //每日提醒活动设置
        requireView().findViewById<SwitchMaterial>(R.id.switchIsOpenDailyNot)
            .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
                    if (isChecked) {
                        // With KEEP, if unique work named workName is already enqueued, this
                        // request is dropped and the existing schedule continues. The request
                        // repeats every 15 hours, carries the tag "simple" and retries with a
                        // linear backoff starting at 10 seconds.
                        prefs.edit().putBoolean("isDailyPush", true).apply()
                        //设置workManager,并执行
                        WorkManager.getInstance(requireContext())
                            .enqueueUniquePeriodicWork(workName,
                                ExistingPeriodicWorkPolicy.KEEP,
                                request)

                        Toast.makeText(requireContext(),
                            getText(R.string.setting_please_keep_app_background_running),
                            Toast.LENGTH_SHORT).show()
                    } else {
                        prefs.edit().putBoolean("isDailyPush", false).apply()
                        //取消执行的workManager
                        WorkManager.getInstance(requireContext()).cancelUniqueWork(workName)
                        // cancelAllWork reaches beyond workName and cancels every request this app
                        // has enqueued with WorkManager, whatever its tag.
                        WorkManager.getInstance(requireContext()).cancelAllWork()
                        Toast.makeText(requireContext(),
                            getString(R.string.setting_closed),
                            Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            })

        //开启第一打开app的提示
        //获取上次用户设置的任务状态并做相应的执行
        val switchIsOpenFirstEnterAppTip =
            requireView().findViewById<SwitchMaterial>(R.id.switchIsOpenFirstEnterAppTip)
        // The only switch here whose missing key defaults to false.
        switchIsOpenFirstEnterAppTip.isChecked = prefs.getBoolean("isOpenFirstOpenApp", false)

        //首次进入app提示设置
        requireView().findViewById<SwitchMaterial>(R.id.switchIsOpenFirstEnterAppTip)
            .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
                    if (isChecked) {
                        prefs.edit().putBoolean("isOpenFirstOpenApp", true).apply()
                        Toast.makeText(requireContext(),
                            getString(R.string.setting_opened),
                            Toast.LENGTH_SHORT).show()
                    } else {
                        prefs.edit().putBoolean("isOpenFirstOpenApp", false).apply()
                        Toast.makeText(requireContext(),
                            getString(R.string.setting_closed),
                            Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            })
    }


    /**
     * Suspends while the whole export runs on the IO dispatcher, so each caller launches it in
     * viewLifecycleOwner.lifecycleScope. It writes a header and one row per item to a sheet named
     * Bill, then saves the workbook as MapleBill.xls: straight to external storage below Android
     * Q, through MediaStore Downloads from Q on. Messages go back through MainScope because views
     * and toasts need the main thread.
     */
    internal suspend fun exportExcelXls() {

        withContext(Dispatchers.IO) {
            // Called on the IO dispatcher; the ascending order it returns becomes the row order of
            // the sheet.
            val billData = itemViewModel.loadAllItemsASC().toTypedArray<Item>()

            //1.Creating a excel
            //创建一个工作簿（xls格式）
            val wb: HSSFWorkbook = HSSFWorkbook()
            //创建一个工作簿（sheet）工作簿名字Bill
            val sheet: HSSFSheet = wb.createSheet(WorkbookUtil.createSafeSheetName("Bill"))

            //2.Create a line, and create a lattice,Bill first row
            //创建工作簿表头
            val headerRow: Row = sheet.createRow(0)
            //创建单元格
            var cell: Cell = headerRow.createCell(0)
            //设置单元格的内容
            cell.setCellValue("Date")
            // The column order Date, Number, Type, Kind, Note, Flag is exactly what importExcelXls
            // later requires, cell by cell, in row 0.
            cell = headerRow.createCell(1)
            cell.setCellValue("Number")
            cell = headerRow.createCell(2)
            cell.setCellValue("Type")
            cell = headerRow.createCell(3)
            cell.setCellValue("Kind")
            cell = headerRow.createCell(4)
            cell.setCellValue("Note")
            cell = headerRow.createCell(5)
            cell.setCellValue("Flag")

            //3.Add data
            for (i in 1..billData.size) {
                //表里面的数据
                val dataRow: Row = sheet.createRow(i)

                // Row i holds billData[i - 1]: three items fill rows 1 to 3 under the header in
                // row 0, and an empty list makes the range 1..0 empty, leaving only the header.
                cell = dataRow.createCell(0)
                // Dates are written as text through MyDateUtils; importExcelXls parses them back
                // with the pattern yyyy-MM-dd HH:mm, so the two formats must agree for a file to
                // import again.
                cell.setCellValue(MyDateUtils.longToFormatYYYYMMDDHHMM(billData[i - 1].date))
                cell = dataRow.createCell(1)
                cell.setCellValue(billData[i - 1].number)

                // type 0 is a cost and any other value an income; the kind id is looked up in the
                // matching list held by MyApplication.
                if (billData[i - 1].type == 0) {
                    val cost: Kind? = MyApplication.listCost.find { it.id == billData[i - 1].kind }
                    // A kind id missing from listCost leaves the whole withContext block at once,
                    // so no file is written and no message is shown; the income branch below does
                    // the same with listIncome.
                    cost ?: return@withContext
                    // importExcelXls accepts either type label in both modes, but matches the kind
                    // title against enTitle only when importType is 1 and against title otherwise,
                    // so a file must be imported with the language it was exported in.
                    if (exportType == 1) {
                        cell = dataRow.createCell(2)
                        cell.setCellValue("COST")
                    } else {
                        cell = dataRow.createCell(2)
                        cell.setCellValue("支出")
                    }
                    if (exportType == 1) {
                        cell = dataRow.createCell(3)
                        cell.setCellValue(cost.enTitle)
                    } else {
                        cell = dataRow.createCell(3)
                        cell.setCellValue(cost.title)
                    }
                } else {
                    val income: Kind? = MyApplication.listIncome.find { it.id == billData[i - 1].kind }
                    income ?: return@withContext
                    if (exportType == 1) {
                        cell = dataRow.createCell(2)
                        cell.setCellValue("INCOME")
                    } else {
                        cell = dataRow.createCell(2)
                        cell.setCellValue("收入")
                    }
                    if (exportType == 1) {
                        cell = dataRow.createCell(3)
                        cell.setCellValue(income.enTitle)
                    } else {
                        cell = dataRow.createCell(3)
                        cell.setCellValue(income.title)
                    }
                }
                cell = dataRow.createCell(4)
                cell.setCellValue(billData[i - 1].note)
                cell = dataRow.createCell(5)
                // Flag is written as text; importExcelXls ignores this column and gives every
                // imported item a flag of 0.
                cell.setCellValue(billData[i - 1].flag.toString())
            }


            //sdk小于29的直接写,否则通过MediaStore写入下载目录
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Below Q the workbook is written straight to the external storage root as
                // MapleBill.xls; FileOutputStream replaces any earlier file of that name.
                try {
                    // This is the data directory, not the folder written to; it only feeds the
                    // path-length check that gates the message below.
                    excelPath = Environment.getDataDirectory()
                    val exportDirPath: File = Environment.getExternalStorageDirectory()
                    val excelName = "MapleBill.xls"
                    //4.Generate an excel file
                    //生成一个excel文件
                    val file = File(exportDirPath, excelName)
                    val fileOut = FileOutputStream(file)
                    // Write out this Workbook to this output stream, which use() closes
                    fileOut.use { wb.write(it) }
                    // MainScope runs on the main dispatcher, which the view lookup and the toast
                    // need, since this block runs on IO.
                    MainScope().launch {
                        val str = StringBuffer()//线程安全,StringBuilder线程不安全
                        str.append("文件保存路径为: ")
                            .append(exportDirPath.path + File.separator)
                            .append(excelName)
                        if (excelPath.getPath().length > 0) {
                            requireView().findViewById<TextView>(R.id.txtExportPath).setText(str)
                            Toast.makeText(requireContext(), "文件保存成功,请到${file.path}下查看",
                                Toast.LENGTH_LONG).show()
                        }
                    }

                } catch (e: Exception) {
                    // Any exception from creating or writing the file ends here with a log entry
                    // and a toast; nothing is retried.
                    Log.e("TAG", "exportExcelXls: $e", e)
                    e.printStackTrace()
                    MainScope().launch {
                        Toast.makeText(requireContext(), "导出失败 $e", Toast.LENGTH_LONG).show()
                    }
                }
            } else {
                try {
                    // getExternalFilesDir can return null when shared storage is unavailable; the
                    // !! then throws, and the catch below shows the failure toast.
                    val excelDir = requireContext().getExternalFilesDir("excel")
                    this@SettingFragment.excelPath = excelDir!!
                    //先Output,后转成Input,最后从输入流写入
                    val outputStream = ByteArrayOutputStream()
                    //直接存入到outputStream中
                    wb.write(outputStream)
                    // The workbook is written to memory first and read back, so the loop below
                    // only copies bytes into the MediaStore stream.
                    val inputStream = ByteArrayInputStream(outputStream.toByteArray())

                    // From Q on, the file is inserted into the public Downloads collection under
                    // the display name MapleBill.xls.
                    val contentValues = ContentValues()
                    contentValues.put(MediaStore.Downloads.DISPLAY_NAME, "MapleBill.xls")
                    contentValues.put(MediaStore.Downloads.RELATIVE_PATH,
                        Environment.DIRECTORY_DOWNLOADS)
                    val insertUri = requireContext().contentResolver.insert(
                        MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
                    // A null Uri or a null stream becomes an IOException, so both reach the same
                    // failure toast as any other exception.
                    if (insertUri != null) {
                        Log.e("TAG", "ExcelPath: ${insertUri.path}")
                        val os =
                            requireContext().contentResolver.openOutputStream(insertUri)
                        if (os != null) {
                            val bos = BufferedOutputStream(os)
                            // Copies in 1024-byte chunks, flushing each one; read returns -1 at
                            // the end of the bytes, which stops the loop.
                            val buffer = ByteArray(1024)
                            var bytesRead: Int
                            while (inputStream.read(buffer).also { bytesRead = it } >= 0) {
                                //flush() 方法通常用来将缓冲区中的数据立刻写入输出流
                                bos.write(buffer, 0, bytesRead)
                                bos.flush()
                            }
                            // Closing the buffered stream also closes the MediaStore stream it
                            // wraps.
                            bos.close()
                        } else throw IOException("no output stream for $insertUri")
                    } else throw IOException("MediaStore insert failed")
                    // The message names the fixed path /download/MapleBill.xls, not the Uri
                    // returned by the insert.
                    MainScope().launch {
                        if (this@SettingFragment.excelPath.getPath().length > 0) {
                            requireView().findViewById<TextView>(R.id.txtExportPath)
                                .setText(getString(
                                    R.string.setting_file_save_path,
                                    "/download/MapleBill.xls"))
                            Toast.makeText(
                                requireContext(),
                                getString(
                                    R.string.setting_file_save_successful_toast,
                                    "/download/MapleBill.xls"),
                                Toast.LENGTH_LONG).show()
                        }
                    }
                    Log.e("TAG", "exportExcelXls: ${insertUri.toString()}")
                    inputStream.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                    MainScope().launch {
                        Toast.makeText(requireContext(), "导出失败 $e", Toast.LENGTH_LONG).show()
                    }
                }
            }
        }

    }

    //选择excel文件
    internal fun importExcelXlsBefore() {
        // Asks the system picker for one openable file of the legacy Excel MIME type; the chosen
        // Uri comes back in onActivityResult under EXCEL_IMPORT_CODE, which passes its stream to
        // importExcelXls.
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "application/vnd.ms-excel";
        startActivityForResult(intent, EXCEL_IMPORT_CODE)
    }

    //实际导入的函数
    @Throws(IOException::class)
    private fun importExcelXls(inputStream: InputStream) {
        // Called from onActivityResult, so the whole file is parsed on the main thread.
        // HSSFWorkbook reads only the binary .xls format; a parse failure here is outside the try
        // below and propagates out of this method.
        val workbook = HSSFWorkbook(inputStream)


        //2.Open the first sheet of the workbook
        //打开工作簿的第一个sheet
        val sheet = workbook.getSheetAt(0)
        // The header must match the one exportExcelXls writes, cell by cell and in the same order,
        // with no cell after the sixth.
        val expectedHeader = arrayOf("Date", "Number", "Type", "Kind", "Note", "Flag")
        //判断表头是否正确
        val row = sheet.getRow(0)
        // An empty first sheet has no header row at all.
        if (row == null) {
            // An empty sheet gets the same message as a header in the wrong order.
            Toast.makeText(requireContext(), "表头顺序不对", Toast.LENGTH_SHORT).show()
            return
        }
        var index = 0
        // Walks the cells the row defines, left to right, with index counting them; a non-text
        // cell, a wrong name or a seventh cell stops the import before any data row is read.
        for (cell: Cell in row) {
            if (cell.cellType != CellType.STRING) {
                Log.e("TAG", "importExcelXls: string")
                Toast.makeText(requireContext(), "表头必须都是string类型", Toast.LENGTH_SHORT).show()
                return
            }
            if (expectedHeader.getOrNull(index) != cell.stringCellValue) {
                Log.e("TAG", "importExcelXls: ")
                Toast.makeText(requireContext(), "表头顺序不对", Toast.LENGTH_SHORT).show()
                return
            }
            Log.e("TAG", "importExcelXls: ${cell.stringCellValue}")
            index++
        }

        //循环每一行，获得行中的数据
        val iterator = sheet.iterator()
        var flag = 0
        // Rows are collected here and inserted in one call after the loop, so any return inside
        // the loop ends the import with nothing inserted.
        val listInsertItem = ArrayList<Item>()
        try {
            while (iterator.hasNext()) {
                val currentRow = iterator.next()

                //仅拿数据,抛弃表头
                if (!(flag > 0)) {
                    flag++
                    continue
                }
                //判断它是支出还是收入
                lateinit var kind: Kind
                val type: Int
                // Column 2 may hold the English or the Chinese type label whatever importType is;
                // any other text ends the whole import without a message.
                if ((currentRow.getCell(2).stringCellValue == "支出") ||
                    (currentRow.getCell(2).stringCellValue == "COST")) {
                    type = 0
                    // Column 3 must match a kind's enTitle when importType is 1 and its title
                    // otherwise; a title with no match returns at once, before anything is
                    // inserted.
                    if (importType == 1) {
                        kind = MyApplication.listCost.find {
                            it.enTitle == currentRow.getCell(3).stringCellValue
                        } ?: return
                    } else {
                        kind = MyApplication.listCost.find {
                            // 该list的每项迭代出来都赋值给it
                            // 利用listCost,寻找与表格文件中Kind类型相同的项,没找到则结束导入
                            it.title == currentRow.getCell(3).stringCellValue
                        } ?: return
                    }
                } else if ((currentRow.getCell(2).stringCellValue == "收入") ||
                    (currentRow.getCell(2).stringCellValue == "INCOME")) {
                    type = 1
                    if (importType == 1) {
                        kind = MyApplication.listIncome.find {
                            it.enTitle == currentRow.getCell(3).stringCellValue
                        } ?: return
                    } else {
                        kind = MyApplication.listIncome.find {
                            // 利用listIncome,寻找与表格文件中Kind类型相同的项,没找到则结束导入
                            it.title == currentRow.getCell(3).stringCellValue
                        } ?: return
                    }
                } else {
                    return
                }
                //金额采用BigDecimal类型
                val amount = BigDecimal(currentRow.getCell(1).stringCellValue)
                    //设置小数点后两位
                    .setScale(2, BigDecimal.ROUND_HALF_UP)
                // compareTo returning 1 means strictly greater than zero. Example: 12.345 rounds
                // to 12.35 and is kept; 10.00 is kept and stored as 10 after stripTrailingZeros;
                // 0.004 rounds to 0.00, compares equal to zero and is rejected.
                if (amount.compareTo(BigDecimal.ZERO) == 1) {
                    // Parsed in the default locale; a date not matching the pattern throws
                    // ParseException, which the catch below reports for the whole file.
                    val df = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                    //转为毫秒单位
                    df.parse(currentRow.getCell(0).stringCellValue)?.time?.let { longDate ->
                        //移除无效的0
                        amount.stripTrailingZeros().toPlainString().let { number ->
                            listInsertItem.add(
                                Item(longDate,
                                    type,
                                    number,
                                    kind.id,
                                    currentRow.getCell(4).stringCellValue,
                                    0))
                        }
                    }
                    flag++
                } else {
                    // A row with a non-positive amount only shows this toast and is skipped; the
                    // loop goes on with the next row.
                    Toast.makeText(requireContext(),
                        "金额格式不对，请确保金额为大于0的数字，且数字格式符合规范",
                        Toast.LENGTH_SHORT).show()
                }


            }

            // Runs even when no row was collected; the success message reports how many ids the
            // insert callback received.
            itemViewModel.insert(*listInsertItem.toTypedArray()) { insertedIds ->
                Toast.makeText(requireContext(),
                    getString(R.string.setting_import_success, insertedIds.size),
                    Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            // Any exception from a data row lands here, and the rows collected so far are
            // discarded because the insert above is never reached.
            Log.e("TAG", "importExcelXls: $e", e)
            Toast.makeText(requireContext(), "文件内容不对,导入失败 $e", Toast.LENGTH_SHORT).show()
            Toast.makeText(requireContext(), "错误信息 $e", Toast.LENGTH_LONG).show()

        }

    }

    //动态请求权限
    internal fun requestPermission() {
        //安卓sdk大于等于30时，先判断是否已允许管理全部文件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) {
            // On Android R and later, an app that already holds all-files access exports at once.
            // Otherwise, from M on, both storage permissions must be granted, or they are
            // requested under REQUEST_CODE and onRequestPermissionsResult takes over; below M the
            // export starts directly.
            viewLifecycleOwner.lifecycleScope.launch {
                exportExcelXls()
            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //否则判断读写权限
            if (ActivityCompat.checkSelfPermission(requireContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                viewLifecycleOwner.lifecycleScope.launch {
                    exportExcelXls()
                }
            } else requestPermissions(
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE),
                REQUEST_CODE)
        } else {
            viewLifecycleOwner.lifecycleScope.launch {
                exportExcelXls()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        Log.e("TAG", "onRequestPermissionsResult: sssssssssssssssss")
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The answer is checked again with checkSelfPermission rather than from grantResults, so
        // the export starts only if both permissions are now granted.
        if (requestCode == REQUEST_CODE) {
            if (ActivityCompat.checkSelfPermission(requireContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                viewLifecycleOwner.lifecycleScope.launch {
                    exportExcelXls()
                }

            } else {
                Toast.makeText(requireContext(), "获取权限失败", Toast.LENGTH_SHORT).show()
            }
        }
    }


    //SDK 30及以上管理全部文件的权限结果在onActivityResult中处理
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On R and later, a result under REQUEST_CODE repeats the all-files check and exports if
        // it passes; below R such a result is ignored.
        if (requestCode == REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    viewLifecycleOwner.lifecycleScope.launch {
                        exportExcelXls()
                    }

                } else {
                    Toast.makeText(requireContext(), "存储权限获取失败", Toast.LENGTH_SHORT).show()
                }

            }
        }
        Log.e("TAG", "onActivityResult: 22222222222222222")
        //requestCode为EXCEL_IMPORT_CODE且resultCode==RESULT_OK时，获取选择的文件
        if (requestCode == EXCEL_IMPORT_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // Only a picked file with RESULT_OK and a non-null Uri gets here; if the resolver
            // returns no stream, the import is skipped without a message.
            with(data.data) {
                if (this != null) {
                    Log.e("TAG", "onActivityResult: $this")
                    requireContext().contentResolver.openInputStream(this)?.let {
                        importExcelXls(it)
                    }
                }
            }

        }
    }

    /**
     * Bottom sheet shared by export and import: type true shows the export title and false the
     * import title, and the confirm button hands the chosen language to myDialogListener before
     * dismissing.
     */
    class ExportOrImportBottomSheetDialog() : BottomSheetDialogFragment() {

        // type is kept in the arguments, so the fragment manager can re-create the sheet after a
        // rotation.
        constructor(type: Boolean) : this() {
            arguments = Bundle().apply { putBoolean("type", type) }
        }

        /**
         * Read from the arguments each time, so it is the same value after the sheet is
         * re-created; requireArguments throws if no arguments were ever set.
         */
        val type: Boolean get() = requireArguments().getBoolean("type")


        /**
         * Receives 1 when English is checked and 2 otherwise.
         */
        interface MyDialogListener {
            fun chooseResult(languageType: Int)
        }

        /**
         * This must be assigned before the confirm button is pressed. Callers assign it right
         * after show(), which is before any click can arrive, and SettingFragment assigns it again
         * to a sheet re-created after a rotation.
         */
        lateinit var myDialogListener: MyDialogListener
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // Decided on each confirm click from the radio group; the initial 1 is overwritten
            // before it is passed on.
            var languageType = 1
            val dialog = super.onCreateDialog(savedInstanceState)
            //点击空白的地方的时候之所能关闭是因为BottomSheetDialog,自身自带的属性
            val contentView = LayoutInflater.from(context)
                .inflate(R.layout.dialog_bottom_export_or_import_choose, null)
            dialog.setContentView(contentView)
            if (type) {
                contentView.findViewById<TextView>(R.id.txtSettingBottomTitle)
                    .setText(getString(R.string.setting_export_title))
            } else {
                contentView.findViewById<TextView>(R.id.txtSettingBottomTitle)
                    .setText(getString(R.string.setting_import_title))
            }
            contentView.findViewById<MaterialButton>(R.id.btnCancelSetting)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dismiss();
                    }
                })
            contentView.findViewById<MaterialButton>(R.id.btnConfirmSetting)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val radioGroup = contentView.findViewById<RadioGroup>(R.id.radioGroupBottom)
                        // Any other checked button, or none at all, counts as 2.
                        if (R.id.radioButtonEnglish == radioGroup.checkedRadioButtonId) {
                            languageType = 1
                        } else {
                            languageType = 2;
                        }
                        // The listener runs before dismiss, so the picker or permission flow
                        // starts while the sheet is still closing.
                        myDialogListener.chooseResult(languageType)
                        dismiss()
                    }
                })
            return dialog
        }
    }
}
