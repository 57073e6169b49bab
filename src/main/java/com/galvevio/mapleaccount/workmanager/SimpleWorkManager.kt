/*
 * A WorkManager worker that posts a reminder notification at most once during the 8 o'clock hour
 * of the local day. Each run builds a high-importance channel and a notification that opens
 * MainActivity, then reads the "isPushed" flag from the "settingData" preferences. Inside hour 8
 * it notifies only while the flag is false, and sets the flag when it does. Outside hour 8 it
 * clears the flag so the next 8 o'clock window can notify again.
 */
package com.galvevio.mapleaccount.workmanager

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.galvevio.mapleaccount.MainActivity
import com.galvevio.mapleaccount.R
import java.util.Calendar
import java.util.Date

class SimpleWorkManager(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    @SuppressLint("NewApi")
    override fun doWork(): Result {
        Log.e("TAG", "doWork: ${Date()}")

        val manager =
            applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // 兼容android 8.0渠道创建判断
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id "important1" must match the id given to the builder below, or the
            // notification has no channel on Android 8.0 and later.
            val channel = NotificationChannel("important1", "Important", NotificationManager.IMPORTANCE_HIGH)
            manager.createNotificationChannel(channel)
        }

        val intent = Intent(applicationContext, MainActivity::class.java)
        val pi = PendingIntent.getActivity(applicationContext, 0, intent, 0)

        val notification = NotificationCompat.Builder(applicationContext, "important1")
            .setContentTitle("枫叶记账")
            .setContentText("今天要记账")
            .setSmallIcon(R.mipmap.ic_launcher_foreground)
            .setStyle(
                NotificationCompat.BigPictureStyle().bigPicture(
                    BitmapFactory.decodeResource(
                        applicationContext.resources,
                        R.drawable.summerfield1920
                    )
                )
            )
            .setContentIntent(pi)
            .setAutoCancel(true)
            .build()

        // 获取目前是否已经在一个时间周期内推送过了
        val isAlreadyPush = applicationContext.getSharedPreferences("settingData", Context.MODE_PRIVATE)
            .getBoolean("isPushed", false)
        // 推送时间，24小时制的8点
        if (compareCurrentHour(8)) {

            // The flag stops repeated runs in the same hour from notifying twice. For example,
            // runs at 8:05 and 8:40 post once, and the second run returns retry.
            if (!isAlreadyPush) {
                applicationContext.getSharedPreferences("settingData", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("isPushed", true)
                    .apply()
                manager.notify(10, notification)

                return Result.success()
            } else {
                // Retry asks WorkManager to run this work again after its backoff delay.
                return Result.retry()
            }
        } else {
            // Clearing the flag outside hour 8 re-arms it. For example, a run at 9:10 sets it back
            // to false, so the next 8 o'clock run notifies.
            applicationContext.getSharedPreferences("settingData", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("isPushed", false)
                .apply()
            return Result.retry()
        }
    }

    private fun compareCurrentHour(hour: Int): Boolean {
        // HOUR_OF_DAY runs from 0 to 23 in the default time zone, so a value of 8 matches any time
        // from 8:00 to 8:59.
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == hour
    }

}
