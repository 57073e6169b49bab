/*
 * Starts EditActivity from a broadcast using a fresh intent that carries no extras, so nothing in
 * the incoming intent reaches the activity.
 */
package com.galvevio.mapleaccount.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.galvevio.mapleaccount.EditActivity

/**
 * Opens EditActivity for a new item when the quick-entry notification's edit button is tapped.
 */
class EditReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // The incoming intent is ignored. Any broadcast this receiver gets opens the same screen.
        val editIntent = Intent(context, EditActivity::class.java)
        // A receiver context is not an Activity, so the activity needs a new task.
        editIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(editIntent)
    }
}
