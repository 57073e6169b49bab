/*
 * Drives the index and drawer picture pages of the main activity. It checks which pictures each
 * grid lists, what a pick stores under the IndexImgUri and DrawImgUri preferences, what the
 * previews and the index and drawer images then show, and when a long press may delete a picture.
 * Imports go through importPicture, which answers the document request with a PNG served from the
 * cache by the nested PickedDocuments provider and expects a copy in the app's external Pictures
 * directory. Cells are read through their RecyclerView holders after scrolling to them, and
 * pictures are compared pixel by pixel with Bitmap.sameAs.
 */
package com.galvevio.mapleaccount

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.galvevio.mapleaccount.mainadapter.IndexPhotoSetRecyclerAdapter
import com.google.android.material.navigation.NavigationView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PicturesTest {
    /** The document picker's provider: serves the files of the app's cache by name, as a picked document. */
    class PickedDocuments : ContentProvider() {
        override fun onCreate() = true
        /**
         * Answers any query with one row whose display name is the URI's last segment, the name
         * that the imported copy is expected to keep.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }
        /**
         * Opens, read-only, the cache file named by the URI's last segment, so the test must have
         * written that file before the page reads it.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(context!!.cacheDir, uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)
        override fun getType(uri: Uri) = "image/png"
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    private lateinit var activity: MainActivity
    private val prefs get() = activity.getSharedPreferences("settingData", Context.MODE_PRIVATE)
    /**
     * Resource URIs of the two built-in pictures, as the page stores them in the preferences when
     * one is picked.
     */
    private val summ = "android.resource://com.galvevio.mapleaccount/drawable/summerfield1920"
    private val base = "android.resource://com.galvevio.mapleaccount/drawable/image_base"

    @Before
    fun setUp() {
        TestSupport.startProcess()
        activity = start()
    }

    /**
     * Each launch builds a new activity and dismisses the latest dialog if there is one, so
     * callers reassign activity and later clicks reach the page.
     */
    private fun start() = FlowKit.launchMain().also {
        ShadowDialog.getLatestDialog()?.dismiss()
    }

    private fun drawerTo(id: Int) {
        activity.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(id, 0)
        TestSupport.settle()
    }

    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        TestSupport.settle()
    }

    private fun grid(id: Int) = activity.findViewById<RecyclerView>(id)

    private fun cellView(grid: Int, position: Int): View {
        // Scrolling first gets the position bound; findViewHolderForAdapterPosition returns null
        // for an unbound position, and the !! would then fail.
        grid(grid).scrollToPosition(position)
        TestSupport.settle(2)
        return grid(grid).findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun cell(grid: Int, position: Int): View = cellView(grid, position).findViewById(R.id.btnSetImg)

    private fun picture(grid: Int, position: Int) = shown(cellView(grid, position).findViewById<ImageView>(R.id.imageViewSet))

    /**
     * The image must be a BitmapDrawable or the cast throws; its bitmap is what sameAs and
     * getPixel inspect.
     */
    private fun shown(view: ImageView) = (view.drawable as BitmapDrawable).bitmap

    private fun shown(id: Int) = shown(activity.findViewById<ImageView>(id))

    private fun longClick(grid: Int, position: Int) {
        // Clears earlier toasts so that the latest toast read afterwards comes from this press, or
        // is null when none is shown.
        ShadowToast.reset()
        cell(grid, position).performLongClick()
        TestSupport.settle()
    }

    /** Taps the page's add button and answers the picker as the system does: result 69 with a picked PNG. */
    private fun importPicture(button: Int, name: String): File {
        click(button)
        val request = shadowOf(activity).nextStartedActivityForResult
        // The page must ask with request code 69 and an open-document intent, the request that the
        // result below is delivered against.
        assertEquals(69, request.requestCode)
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        // Writes an 8 × 8 all-red PNG into the cache, where PickedDocuments serves it from.
        File(activity.cacheDir, name).outputStream().use {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        Robolectric.setupContentProvider(PickedDocuments::class.java, "picker")
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://picker/$name")))
        TestSupport.settle()
        // The copy the page is expected to make, under the same name in the app's external
        // Pictures directory.
        return File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name)
    }

    @Test
    fun indexPictureChoiceIsStoredPreviewedAndShownOnIndex() {
        drawerTo(R.id.settingFragment)
        click(R.id.btnIndexImgSet)
        val grid = R.id.recyclerViewIndexPhotoSet
        assertEquals(2, grid(grid).adapter!!.itemCount)
        // Before any choice, the index preview matches grid position 1.
        assertTrue(shown(R.id.imageViewIndexPre).sameAs(picture(grid, 1)))

        cell(grid, 0).performClick()
        TestSupport.settle()
        // Picking position 0 stores its resource URI and updates the preview at once.
        assertEquals(summ, prefs.getString("IndexImgUri", null))
        val chosen = picture(grid, 0)
        assertTrue(shown(R.id.imageViewIndexPre).sameAs(chosen))

        click(R.id.indexFragemntSetClose)
        assertEquals(R.id.settingFragment, activity.findNavController(R.id.fragment).currentDestination!!.id)
        drawerTo(R.id.indexFragment)
        // Back on the index page, the background image is the chosen picture.
        assertTrue(shown(R.id.baseImage).sameAs(chosen))
    }

    @Test
    fun drawerPictureAndWordsChangeTheDrawerHeaderNowAndAtNextStart() {
        drawerTo(R.id.settingFragment)
        click(R.id.btnDrawSetting)
        val grid = R.id.recyclerDrawPhoto
        // Unlike the index grid, the drawer preview starts on position 0.
        assertTrue(shown(R.id.photoDrawPre).sameAs(picture(grid, 0)))

        cell(grid, 1).performClick()
        TestSupport.settle()
        assertEquals(base, prefs.getString("DrawImgUri", null))
        val chosen = picture(grid, 1)
        assertTrue(shown(R.id.photoDrawPre).sameAs(chosen))
        // The drawer image changes at once, not only at the next start.
        assertTrue(shown(R.id.imageViewDraw).sameAs(chosen))

        click(R.id.txtDrawDescriptionEdit)
        // The words sheet is a DialogFragment added under the tag "text", and its dialog holds the
        // field and the confirm button.
        val sheet = (activity.supportFragmentManager.findFragmentByTag("text") as DialogFragment).requireDialog()
        sheet.findViewById<TextView>(R.id.editDialogDrawWords).text = "Small steps"
        sheet.findViewById<View>(R.id.btnConfirm).performClick()
        TestSupport.settle()
        assertFalse(sheet.isShowing)
        assertEquals("Small steps", prefs.getString("drawTitleWords", null))
        assertEquals("Small steps", activity.findViewById<TextView>(R.id.txtDrawDescription).text.toString())
        // The edit button shows the words followed by the click_me string.
        assertEquals("Small steps" + activity.getString(R.string.click_me),
            activity.findViewById<TextView>(R.id.txtDrawDescriptionEdit).text.toString())

        // A fresh launch reads the stored picture and words back into the drawer.
        activity = start()
        assertTrue(shown(R.id.imageViewDraw).sameAs(chosen))
        assertEquals("Small steps", activity.findViewById<TextView>(R.id.txtDrawDescription).text.toString())
    }

    @Test
    fun drawerWordsSheetShownAcrossARotationStillConfirms() {
        drawerTo(R.id.settingFragment)
        click(R.id.btnDrawSetting)
        click(R.id.txtDrawDescriptionEdit)
        // recreate() rebuilds the activity and the sheet along with it, so the old references go
        // stale; the restored dialog's owner activity is the new MainActivity, and confirming
        // there must still update its drawer.
        activity.recreate()
        TestSupport.settle()
        val sheet = ShadowDialog.getLatestDialog()
        activity = sheet.ownerActivity as MainActivity
        sheet.findViewById<TextView>(R.id.editDialogDrawWords).text = "Small steps"
        sheet.findViewById<View>(R.id.btnConfirm).performClick()
        TestSupport.settle()
        assertEquals("Small steps", activity.findViewById<TextView>(R.id.txtDrawDescription).text.toString())
        assertEquals("Small steps" + activity.getString(R.string.click_me),
            activity.findViewById<TextView>(R.id.txtDrawDescriptionEdit).text.toString())
    }

    @Test
    fun removedChosenPicturesLeaveTheirPagesAndTheIndexWorking() {
        // A file URI for a picture that does not exist, stored as both choices.
        val gone = Uri.fromFile(File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "gone.png")).toString()
        prefs.edit().putString("IndexImgUri", gone).putString("DrawImgUri", gone).commit()
        drawerTo(R.id.settingFragment)
        click(R.id.btnIndexImgSet)
        assertEquals(2, grid(R.id.recyclerViewIndexPhotoSet).adapter!!.itemCount)
        click(R.id.indexFragemntSetClose)
        click(R.id.btnDrawSetting)
        // Both grids still list just the two built-ins and open without failing.
        assertEquals(2, grid(R.id.recyclerDrawPhoto).adapter!!.itemCount)
        click(R.id.drawFragmentClose)
        drawerTo(R.id.indexFragment)
        assertEquals(R.id.indexFragment, activity.findNavController(R.id.fragment).currentDestination!!.id)
        activity = start()
        // The index page still opens, both now and after a restart.
        assertEquals(R.id.indexFragment, activity.findNavController(R.id.fragment).currentDestination!!.id)
    }

    @Test
    fun aFileThatIsNoPictureLeavesTheOthersListed() {
        ShadowBitmapFactory.setAllowInvalidImageData(false) // as on a device, data that is no picture decodes to null
        File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "notes.txt").writeText("not a picture")
        activity = start()
        drawerTo(R.id.settingFragment)
        click(R.id.btnIndexImgSet)
        // The text file is skipped, so only the two built-ins are listed.
        assertEquals(2, grid(R.id.recyclerViewIndexPhotoSet).adapter!!.itemCount)
    }

    @Test
    fun importedPictureAppearsAndCanBeDeletedButBuiltInCannot() {
        drawerTo(R.id.settingFragment)
        click(R.id.btnIndexImgSet)
        val grid = R.id.recyclerViewIndexPhotoSet
        val copy = importPicture(R.id.btnIndexInsertImage, "picked.png")
        assertTrue(copy.exists())
        assertEquals(3, grid(grid).adapter!!.itemCount)
        // The import lands at position 2, after the two built-ins, and pixel (4, 4), the centre of
        // the 8 × 8 picture, is red.
        assertEquals(Color.RED, picture(grid, 2).getPixel(4, 4))

        longClick(grid, 1)
        // A built-in only raises a toast and no snackbar, so there is nothing to confirm for it.
        assertEquals("初始照片无法删除", ShadowToast.getTextOfLatestToast())
        assertNull(activity.findViewById(com.google.android.material.R.id.snackbar_action))

        longClick(grid, 2)
        // An imported picture asks for confirmation in a snackbar; its action deletes the copy,
        // shows a toast and shrinks the grid back to 2.
        assertEquals("你确定要删除吗?", activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
        activity.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        TestSupport.settle()
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        assertFalse(copy.exists())
        assertEquals(2, grid(grid).adapter!!.itemCount)
    }

    @Test
    fun yesDeletesThePictureLongPressedEvenAfterTheGridScrolled() {
        val dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        repeat(16) { i ->
            File(dir, "p$i.png").outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        activity = start()
        drawerTo(R.id.settingFragment)
        click(R.id.btnIndexImgSet)
        val grid = R.id.recyclerViewIndexPhotoSet
        // The file behind position 2, read from the adapter before the grid moves.
        val pressed = File((grid(grid).adapter as IndexPhotoSetRecyclerAdapter).currentList[2].uri.path!!)
        cell(grid, 2).performLongClick()
        // Scrolling 1200 pixels in 300-pixel steps moves the grid away from the pressed cell
        // before the confirmation is answered.
        repeat(4) {
            grid(grid).scrollBy(0, 300)
            TestSupport.settle(1)
        }
        activity.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        TestSupport.settle()
        assertFalse(pressed.exists())
        // Only the pressed file goes: 16 were written and 15 are left.
        assertEquals(15, dir.listFiles()!!.size)
    }

    @Test
    fun drawerGridKeepsThePictureInUseAndBuiltInOnes() {
        drawerTo(R.id.settingFragment)
        click(R.id.btnDrawSetting)
        val grid = R.id.recyclerDrawPhoto
        val copy = importPicture(R.id.btnInsertDrawPhoto, "mine.png")
        assertEquals(3, grid(grid).adapter!!.itemCount)
        cell(grid, 2).performClick()
        TestSupport.settle()
        // Picking an imported picture stores its file URI.
        assertEquals(Uri.fromFile(copy).toString(), prefs.getString("DrawImgUri", null))

        longClick(grid, 2)
        // The picture in use is refused with its own toast and a built-in with the built-in toast;
        // neither offers a snackbar, so the copy stays.
        assertEquals("抱歉，本图片已被选中，请检查侧边栏，请选择其他图片后再移除本图片", ShadowToast.getTextOfLatestToast())
        longClick(grid, 1)
        assertEquals("初始照片无法删除", ShadowToast.getTextOfLatestToast())
        assertNull(activity.findViewById(com.google.android.material.R.id.snackbar_action))
        assertTrue(copy.exists())
    }
}
