/*
 * Runs as a foreground service whose notification uses a custom layout with income and cost text
 * and an edit button. Tapping that button broadcasts the MY_EDIT_BROADCAST action, which the
 * EditReceiver registered in onCreate listens for, so both action strings must stay identical.
 * Tapping the notification body opens MainActivity. onDestroy unregisters the receiver, and
 * binding returns a DownloadBinder whose startDownload only logs a message.
 */
package com.galvevio.mapleaccount.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.util.Log
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.galvevio.mapleaccount.MainActivity
import com.galvevio.mapleaccount.R
import com.galvevio.mapleaccount.broadcast.EditReceiver

class ToolService : Service() {

    private lateinit var editReceiver: EditReceiver

    private val mBinder = DownloadBinder()

    class DownloadBinder : Binder() {
        fun startDownload() {
            Log.e("TAG", "startDownload: 开启了下载")
        }
    }

    override fun onBind(intent: Intent): IBinder {
        return mBinder
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onCreate() {
        super.onCreate()

        // Builds the notification with fixed income and cost labels and keeps the service in the
        // foreground under id 110.
        startForeground(110, setForeNotification("月收入:100", "月支出:50", this))

        //注册广播
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.galvevio.mapleaccount.MY_EDIT_BROADCAST")
        editReceiver = EditReceiver()
        registerReceiver(editReceiver, intentFilter)
    }

    /**
     * Builds a notification from the given income and cost strings. On Android O and later it
     * first creates the my_service channel that the builder names, because a notification without
     * a channel is not shown there.
     */
    fun setForeNotification(income: String, cost: String, context: Context): Notification {
        val mNM = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        //创建通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNM.createNotificationChannel(
                NotificationChannel(
                    "my_service",
                    "前台service通知",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            )
        }

        //设置自定义布局
        val remoteView = RemoteViews(context.packageName, R.layout.service_notification_layout)

        val editIntent = Intent("com.galvevio.mapleaccount.MY_EDIT_BROADCAST")
        // Request code 10 with FLAG_CANCEL_CURRENT cancels any earlier matching pending intent and
        // issues a new one on each call.
        val editPendingIntent = PendingIntent.getBroadcast(
            context,
            10,
            editIntent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )
        remoteView.setOnClickPendingIntent(R.id.btnBroEdit, editPendingIntent)

        remoteView.setTextViewText(R.id.txtNotCost, cost)
        remoteView.setTextViewText(R.id.txtNotIncome, income)

        val intent = Intent(context, MainActivity::class.java)

        val pendingIntent = PendingIntent.getActivity(context, 0, intent, 0)

        return NotificationCompat.Builder(context, "my_service")
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentIntent(pendingIntent)
            .setNotificationSilent()
            .setCustomContentView(remoteView)
            .build()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The guard keeps onDestroy from reading the lateinit receiver if onCreate never assigned
        // it.
        if (::editReceiver.isInitialized) {
            unregisterReceiver(editReceiver)
        }
    }
}
