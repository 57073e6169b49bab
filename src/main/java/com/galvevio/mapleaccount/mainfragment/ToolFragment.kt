/*
 * Shows the tool screen: the fragment inflates its layout, then gives the toolbar a menu icon that
 * opens the host activity's navigation drawer and wires a button that moves to the gallery screen
 * through the navigation graph. onActivityCreated looks up these views in the layout that
 * onCreateView returned, which the fragment lifecycle creates first.
 */
package com.galvevio.mapleaccount.mainfragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.galvevio.mapleaccount.R

class ToolFragment : Fragment() {

    /**
     * attachToRoot is false, so the fragment manager adds the returned view to container itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tool, container, false)
    }

    /**
     * toolbar 顯示與toolbar 功能部分
     * */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // 為toolbar設定圖標
        view!!.findViewById<Toolbar>(R.id.toolToolbar).setNavigationIcon(R.drawable.ic_baseline_menu_24)
        //設定toolbar 功能監聽器, 設定打開navigationdrawer
        view!!.findViewById<Toolbar>(R.id.toolToolbar).setNavigationOnClickListener {
            // The drawer sits in the host activity's layout, so it is looked up there at click
            // time; when that lookup finds nothing, the click has no effect.
            val drawerLayout = requireActivity().findViewById<DrawerLayout>(R.id.drawerLayout)
            if (drawerLayout != null) {
                // 打開navigationdrawer
                if (!drawerLayout.isOpen) {
                    drawerLayout.open()
                }
            }
        }

        /**
         * 畫廊trigger
         * */
        view!!.findViewById<Button>(R.id.btnGalleryShow).setOnClickListener {
            // Moves by the action id that the navigation graph defines for this fragment.
            this@ToolFragment.findNavController()
                .navigate(R.id.action_toolFragment_to_galleryFragment)
        }
    }

}
