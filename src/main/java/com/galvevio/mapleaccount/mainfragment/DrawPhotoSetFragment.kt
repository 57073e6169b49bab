/*
 * Lets the user choose the navigation drawer's background photo from a grid and edit the drawer's
 * description text, keeping both in the "settingData" preferences. Photos flow from the
 * activity-scoped MainViewModel.photoList into one local list that backs the adapter. The stored
 * "DrawImgUri" decides which grid item is highlighted and what the preview shows. Tapping a
 * thumbnail updates the preview and the drawer image straight away. The description is edited in
 * the nested bottom sheet, which saves "drawTitleWords" and then calls back so the fragment
 * refreshes the drawer text and its own label.
 */
package com.galvevio.mapleaccount.mainfragment

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvevio.mapleaccount.R
import com.galvevio.mapleaccount.entity.ImageSet
import com.galvevio.mapleaccount.mainadapter.DrawLayoutPhotoRVAdapter
import com.galvevio.mapleaccount.util.MyFileUtils
import com.galvevio.mapleaccount.viewmodel.MainViewModel
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText

class DrawPhotoSetFragment: Fragment() {
    private lateinit var mainViewModel: MainViewModel
    private lateinit var drawLayoutPhotoRVAdapter: DrawLayoutPhotoRVAdapter
    /**
     * The adapter gets this one instance; the observer refills it in place and calls
     * notifyDataSetChanged, so no new list is submitted.
     */
    private val myList: ArrayList<ImageSet> = ArrayList()
    private lateinit var prefs: SharedPreferences



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_draw_photo_set, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The nested dialog opens the same preferences file, so both share the "drawTitleWords"
        // key.
        prefs = requireContext().getSharedPreferences("settingData", Context.MODE_PRIVATE)
        // The ViewModel is scoped to the activity, so photoList outlives this fragment and is
        // shared with the activity's other fragments.
        mainViewModel = ViewModelProvider(requireActivity(), ViewModelProvider.AndroidViewModelFactory(requireActivity().application)).get(
            MainViewModel::class.java)
        drawLayoutPhotoRVAdapter = DrawLayoutPhotoRVAdapter(requireContext(),mainViewModel)

        // By now onCreateView has returned the inflated layout, so view is set and the !! below
        // holds.
        val recyclerView = view?.findViewById<RecyclerView>(R.id.recyclerDrawPhoto)
        recyclerView!!.adapter = drawLayoutPhotoRVAdapter
        recyclerView.layoutManager = GridLayoutManager(requireContext(), 2)

        // The empty list is attached at once; photos appear only when the observer fills it.
        drawLayoutPhotoRVAdapter.submitList(myList)
        // The view is the lifecycle owner, so this observer goes with the view and each visit
        // adds only its own.
        mainViewModel.photoList.observe(viewLifecycleOwner,object : Observer<List<ImageSet>>{
            override fun onChanged(t: List<ImageSet>?) {
                if (view == null || t == null){
                    return
                }
                myList.clear()
                myList.addAll(t)
                // The match is by URI string. With no saved "DrawImgUri", the default
                // summerfield1920 resource URI is compared instead, so that bundled image is
                // selected if it is in the list.
                var customImage = myList.find {
                    it.uri.toString() == prefs.getString("DrawImgUri", MyFileUtils.getResourceUri(requireContext(),R.drawable.summerfield1920).toString())
                }
                // This position drives both the adapter's highlight and the preview image; with no
                // match (-1) nothing is highlighted and the preview is left as it is.
                var currentPosition = myList.indexOfFirst {
                    it == customImage
                }

                // A value of -1 is passed on unchanged when nothing matched.
                drawLayoutPhotoRVAdapter.setDrawSelect(currentPosition)
                myList.getOrNull(currentPosition)?.let { requireView().findViewById<ImageView>(R.id.photoDrawPre).setImageBitmap(it.bitmap) }
                drawLayoutPhotoRVAdapter.notifyDataSetChanged()
            }
        })

        // Loads only the first time; later visits reuse the cached value, which observe delivers
        // to the observer at once.
        if (mainViewModel.photoList.value == null){
            mainViewModel.loadAllPhoto()
        }

        drawLayoutPhotoRVAdapter.setOnItemClickListener(object : DrawLayoutPhotoRVAdapter.ItemOnClickListener{
            // Updates only the preview and the drawer's imageViewDraw; this listener writes
            // nothing to preferences.
            override fun itemButtonClick(bitmap: Bitmap, position: Int) {
                requireView().findViewById<ImageView>(R.id.photoDrawPre)
                    .setImageBitmap(bitmap)
                val drawerLayout = requireActivity().findViewById<DrawerLayout>(R.id.drawerLayout)
                drawerLayout.findViewById<ImageView>(R.id.imageViewDraw).setImageBitmap(bitmap)
            }
        })

        requireView().findViewById<ImageView>(R.id.drawFragmentClose)
            .setOnClickListener(object: View.OnClickListener{
                override fun onClick(view: View) {
                    findNavController().navigate(R.id.action_drawPhotoSetFragment_to_settingFragment)
                }

            })


        requireView().findViewById<Button>(R.id.btnInsertDrawPhoto)
            .setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View) {
                    // Asks the system document picker for one openable file of any image type.
                    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                        addCategory(Intent.CATEGORY_OPENABLE)
                        type = "image/*"
                    }
                    // It is started from the activity, so the result goes to the activity's
                    // onActivityResult with request code 69, not to this fragment.
                    activity?.startActivityForResult(intent, 69)
                }

            })
        // After a rotation the shown sheet is restored by the activity's fragment manager, so it gets the listener below.
        val myBottomSheetDialog = requireActivity().supportFragmentManager.findFragmentByTag("text") as? MyBottomSheetDialog ?: MyBottomSheetDialog()
        val bottomSheetDialog = BottomSheetDialog(requireContext())
        bottomSheetDialog.setContentView(R.layout.bottom_dialog_sheet)
        requireView().findViewById<TextView>(R.id.txtDrawDescriptionEdit)
            .setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View) {
                    myBottomSheetDialog.show(requireActivity().supportFragmentManager,"text")
                }

            })
        // The label shows the saved words followed by the click_me suffix; textChange rebuilds it
        // the same way.
        requireView().findViewById<TextView>(R.id.txtDrawDescriptionEdit)
            .text = prefs.getString("drawTitleWords",getString(R.string.draw_default_text))
        requireView().findViewById<TextView>(R.id.txtDrawDescriptionEdit)
            .append(getString(R.string.click_me))
        // Set again on each onActivityCreated, so a restored or reused sheet reports to the
        // current fragment's views.
        myBottomSheetDialog.setMyDialogListener(object : MyBottomSheetDialog.MyDialogListener{
            override fun textChange() {
                val text = StringBuffer()
                text.append(prefs.getString("drawTitleWords",getString(R.string.draw_default_text)))
                val drawerLayout = requireActivity().findViewById<DrawerLayout>(R.id.drawerLayout)
                // The drawer gets the words alone, without the click_me suffix added to this
                // fragment's label.
                drawerLayout.findViewById<TextView>(R.id.txtDrawDescription).text = prefs.getString("drawTitleWords",getString(R.string.draw_default_text))
                text.append(getString(R.string.click_me))
                requireView().findViewById<TextView>(R.id.txtDrawDescriptionEdit).text = text
            }

        })

    }



    /**
     * A bottom sheet that edits the drawer words. Confirm saves the text to "drawTitleWords",
     * closes the sheet, then tells the listener. Cancel only closes it.
     */
    class MyBottomSheetDialog: BottomSheetDialogFragment(){
        /**
         * Must be set through setMyDialogListener before Confirm is tapped; reading it unset
         * throws UninitializedPropertyAccessException.
         */
        private lateinit var myDialogListener: MyDialogListener
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val prefs = requireContext().getSharedPreferences("settingData",Context.MODE_PRIVATE)
            val savedWords = prefs.getString("drawTitleWords","每个人在他人的世界里都无足轻重")
            // The super call builds the BottomSheetDialog; its content is then replaced by the
            // inflated sheet, which has no parent.
            val dialog = super.onCreateDialog(savedInstanceState)
            val dialogView = LayoutInflater.from(context).inflate(R.layout.bottom_dialog_sheet, null)
            dialog.setContentView(dialogView)

            dialogView.findViewById<MaterialButton>(R.id.btnCancel)
                .setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View) {
                        dismiss()
                    }

                })
            // The field is prefilled with the saved words, so an unedited Confirm stores the same
            // text.
            dialogView.findViewById<TextInputEditText>(R.id.editDialogDrawWords)
                .setText(savedWords)
            dialogView.findViewById<MaterialButton>(R.id.btnConfirm)
                .setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View) {
                        // apply updates the in-memory preferences at once and writes to disk
                        // later, so textChange already reads the new words.
                        prefs.edit()
                            .putString("drawTitleWords",dialogView.findViewById<TextInputEditText>(R.id.editDialogDrawWords).text.toString())
                            .apply()
                        dismiss()
                        // The listener is called after dismiss, and only from Confirm.
                        myDialogListener.textChange()
                    }

                })
            return dialog
        }

        interface MyDialogListener{
            fun textChange()
        }

        fun setMyDialogListener(myDialogListener: MyDialogListener){
            this.myDialogListener = myDialogListener
        }
    }

}
