/*
 * Round-trips stored entries through an Excel workbook via the settings page. setUp stores a cost
 * and an income and opens that page. exportAnswering starts an export through its confirm sheet
 * and answers the permission request, and import writes bytes to a cache file and returns it as
 * the document picker's result. Apache POI builds the test workbooks and reads the exported one
 * back, whose first row must be the fixed six-column header.
 */
package com.galvevio.mapleaccount

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import com.galvevio.mapleaccount.room.Item
import com.google.android.material.navigation.NavigationView
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Calendar
import org.apache.poi.hssf.usermodel.HSSFWorkbook
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ExcelTest {
    private val app = RuntimeEnvironment.getApplication()
    private val header = listOf("Date", "Number", "Type", "Kind", "Note", "Flag")
    /**
     * Kind 1 is exported as Food for this cost and as Wage for the income below, so kind ids are
     * resolved per type.
     */
    private val lunch = Item(at(2024, 3, 5, 12, 7), 0, "12.5", 1, "lunch")
    private val wage = Item(at(2024, 3, 6, 9, 30), 1, "3000", 1, "salary")
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        TestSupport.startProcess()
        FlowKit.dao { it.insertItem(wage, lunch) }
        activity = FlowKit.launchMain()
        activity.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(R.id.settingFragment, 0)
        TestSupport.settle()
    }

    @Test
    fun exportWritesTheEntriesAndImportStoresThem() {
        // Shared storage without all-files access, so the export asks for the storage permissions.
        ShadowEnvironment.addExternalDir("shared")
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
            app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_DEFAULT)
        val out = ByteArrayOutputStream()
        // The export is expected to insert its row as Downloads/1; registering that URI collects
        // everything written to it in out.
        shadowOf(activity.contentResolver).registerOutputStream(Uri.parse("${MediaStore.Downloads.EXTERNAL_CONTENT_URI}/1"), out)
        val permissions = listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // A denial must end the export before any byte is written.
        exportAnswering(PackageManager.PERMISSION_DENIED)
        assertEquals("获取权限失败", ShadowToast.getTextOfLatestToast())
        assertEquals(0, out.size())
        shadowOf(app).grantPermissions(*permissions.toTypedArray())
        exportAnswering(PackageManager.PERMISSION_GRANTED)
        // The request asks for read then write storage, in that order.
        assertEquals(permissions, shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())

        // Every cell is read as a string, so the export must write amounts and flags as text; POI
        // throws on stringCellValue of a numeric cell.
        val sheet = HSSFWorkbook(ByteArrayInputStream(out.toByteArray())).getSheetAt(0)
        assertEquals(
            listOf(header, listOf("2024-03-05 12:07", "12.5", "COST", "Food", "lunch", "0"),
                listOf("2024-03-06 09:30", "3000", "INCOME", "Wage", "salary", "0")),
            sheet.map { row -> row.map { it.stringCellValue } })
        assertEquals("File saved to: /download/MapleBill.xls", activity.findViewById<TextView>(R.id.txtExportPath).text)

        // Empties the table so the import alone accounts for the rows checked below.
        FlowKit.dao { it.deleteItem(*it.loadAllItemsASC().toTypedArray()) }
        import(out.toByteArray())
        assertEquals(listOf(lunch, wage), FlowKit.dao { it.loadAllItemsASC() })
        assertEquals("Imported 2 records", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aWrongHeaderImportsNothing() {
        import(workbook(listOf("Date", "Type", "Number", "Kind", "Note", "Flag"), listOf("2024-03-07 10:00", "COST", "5", "Food", "x", "0")))
        assertEquals("表头顺序不对", ShadowToast.getTextOfLatestToast())
        import(workbook(listOf("Date", 1.0), listOf("2024-03-07 10:00", "5", "COST", "Food", "x", "0")))
        assertEquals("表头必须都是string类型", ShadowToast.getTextOfLatestToast())
        assertEquals(2, FlowKit.dao { it.loadAllItemsASC() }.size)
    }

    @Test
    fun importRoundsAmountsSkipsZeroRowsAndStopsAtAnUnknownKind() {
        import(workbook(header, listOf("2024-03-07 10:00", "0", "COST", "Food", "free", "0"),
            listOf("2024-03-07 11:00", "12.345", "INCOME", "Tips", "tip", "0")))
        assertEquals(listOf("12.5", "3000", "12.35"), FlowKit.dao { it.loadAllItemsASC() }.map { it.number })
        import(workbook(header, listOf("2024-03-08 10:00", "5", "COST", "Food", "ok", "0"),
            listOf("2024-03-08 11:00", "5", "COST", "Nothing", "bad", "0")))
        assertEquals(3, FlowKit.dao { it.loadAllItemsASC() }.size)
    }

    @Test
    fun importKeepsTheMinutesAndRefusesALongerOrMissingHeader() {
        import(workbook(header, listOf("2021-05-01 08:30", "5", "COST", "Food", "tea", "0")))
        assertEquals(at(2021, 5, 1, 8, 30), FlowKit.dao { it.loadAllItemsASC() }.single { it.note == "tea" }.date)
        import(workbook(header + "Extra", listOf("2021-05-02 08:30", "5", "COST", "Food", "x", "0", "y")))
        assertEquals("表头顺序不对", ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        import(workbook())
        assertEquals("表头顺序不对", ShadowToast.getTextOfLatestToast())
        assertEquals(3, FlowKit.dao { it.loadAllItemsASC() }.size)
    }

    private fun exportAnswering(answer: Int) {
        confirmSheet(R.id.btnExportExcel)
        val request = shadowOf(activity).lastRequestedPermission
        // Answers every requested permission with the same result, sized for the two storage
        // permissions.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(2) { answer })
        TestSupport.settle()
    }

    private fun import(bytes: ByteArray) {
        // The bytes go to a cache file whose file URI becomes the picker's result.
        val file = File(app.cacheDir, "bill.xls").apply { writeBytes(bytes) }
        confirmSheet(R.id.btnOpenFile)
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.action)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        TestSupport.settle()
    }

    private fun confirmSheet(button: Int) {
        activity.findViewById<View>(button).performClick()
        TestSupport.settle(5)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirmSetting).performClick()
        TestSupport.settle(5)
    }

    private fun workbook(vararg rows: List<Any>): ByteArray {
        val wb = HSSFWorkbook()
        val sheet = wb.createSheet("Bill")
        rows.forEachIndexed { r, cells ->
            val row = sheet.createRow(r)
            // Doubles become numeric cells and anything else is cast to String, so only those two
            // types may be passed.
            cells.forEachIndexed { c, v -> if (v is Double) row.createCell(c).setCellValue(v) else row.createCell(c).setCellValue(v as String) }
        }
        return ByteArrayOutputStream().also { wb.write(it) }.toByteArray()
    }

    /** A local time to the minute, as the "yyyy-MM-dd HH:mm" date text keeps it. */
    private fun at(y: Int, m: Int, d: Int, h: Int, min: Int) =
        Calendar.getInstance().apply { clear(); set(y, m - 1, d, h, min, 0) }.timeInMillis
}
