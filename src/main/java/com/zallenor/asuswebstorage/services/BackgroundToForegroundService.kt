/*
 * Keeps auto upload running as a foreground service with an ongoing low-priority notification. A
 * start with action "autoUploadAction" reads the "autoUploadMinute" extra and starts a Timer. The
 * timer's task posts message 1 to a main-looper Handler, which scans camera uploads and starts
 * background uploading on the main thread. Any other start, including a null intent or an empty
 * action, goes through stopAutoUpload, which clears the timer and the isForeground flag and stops
 * the service.
 */
package com.zallenor.asuswebstorage.services

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import androidx.core.app.NotificationCompat
import com.zallenor.asuswebstorage.ASUSWebstorage
import com.zallenor.asuswebstorage.R
import com.zallenor.asuswebstorage.t.AutoUploadHelper
import com.zallenor.asuswebstorage.view.TaskTag
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity
import com.zallenor.asuswebstorage.w.AppLogger
import com.zallenor.asuswebstorage.w.StringUtils
import java.util.Timer
import java.util.TimerTask

class BackgroundToForegroundService : Service() {

    private var timer: Timer? = null

    /**
     * Interval in minutes from the start intent; -1 means no auto upload, so scheduleAutoUpload
     * does nothing.
     */
    private var uploadMinutes: Long = -1L
    /**
     * Makes startForegroundNotification build the notification once until stopAutoUpload clears
     * the flag; onCreate sets it first, so the call in onStartCommand is normally skipped.
     */
    private var isForeground = false

    private val logTag = "ForegroundService"
    /**
     * Runs on the main thread when the timer posts. Message 1 collects camera uploads for the
     * account of config "0" when its uploadCount is above zero, then starts uploading if a network
     * is available.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    try {
                        val config = ASUSWebstorage.getApiConfig("0")
                        if (config != null) {
                            if (!StringUtils.isEmpty(config.userid)) {
                                val account = ASUSWebstorage.getOrCreateAccount(config.userid)
                                if (account.uploadCount > 0) {
                                    ASUSWebstorage.collectCameraUploads(applicationContext, config.userid, account.folderPath)
                                }
                            }
                        }
                    } catch (se: SecurityException) {
                        // A SecurityException ends auto upload and the service, but the network
                        // check and upload start below are still tried for this tick.
                        AppLogger.writeLog( false, logTag, "Permission not allow", null)
                        stopAutoUpload()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                    // 檢測網路
                    if (ASUSWebstorage.isNetworkAvailable()) {
                        AutoUploadHelper.startAutoUpload(applicationContext) // 自動背景上傳
                    }
                }
            }
            super.handleMessage(msg)
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        startForegroundNotification()
    }

    override fun onDestroy() {
        stopAutoUpload()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            if (!intent.action.isNullOrEmpty()) {
                // 如果是要啟動自動上傳
                if (intent.action == "autoUploadAction") {
                    // A missing extra yields -1, which leaves the service in the foreground
                    // without scheduling anything.
                    uploadMinutes = intent.getLongExtra("autoUploadMinute", -1)
                    startForegroundNotification()
                    scheduleAutoUpload()
                } else {
                    stopAutoUpload()
                }
            } else {
                stopAutoUpload()
            }
        } else {
            stopAutoUpload()
        }
        // When the system restarts the service it passes a null intent, which the branches above
        // turn into a stop.
        return START_STICKY
    }

    /**
     * 排程自動上傳
     */
    private fun scheduleAutoUpload() {
        // 如果 uploadMinutes 為 -1 時，表示沒有啟動自動上傳
        if (uploadMinutes != -1L) {
            // Any earlier timer is cancelled and purged before a new one replaces it, so a
            // repeated start leaves one schedule running.
            if (timer == null) {
                timer = Timer()
            } else {
                timer!!.cancel()
                timer!!.purge()
                timer = Timer()
            }
            // Delay 0 runs the first scan at once, and the period converts minutes to
            // milliseconds; for example 15 becomes 15 * 60 * 1000 = 900000 ms.
            timer!!.schedule(object : TimerTask() {
                override fun run() {
                    val msg = Message()
                    msg.what = 1
                    handler.sendMessage(msg)
                }
            }, 0, (uploadMinutes * 60 * 1000))
        }
    }

    /**
     * 將服務改為前景模式秀出通知
     */
    private fun startForegroundNotification() {
        if (isForeground) return

        isForeground = true

        val apiConfig = ASUSWebstorage.getApiConfig("0")
        val resumeAppIntent = Intent(applicationContext, BaseDrawerActivity::class.java)
        resumeAppIntent.putExtra("userId", apiConfig!!.userid)
        resumeAppIntent.putExtra("deviceId", apiConfig.deviceId)
        resumeAppIntent.putExtra("taskTAG", TaskTag.RESUME_APP)

        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 9, so the user
        // and device extras are current.
        val resumeAppPendingIntent = PendingIntent.getActivity(this, 9, resumeAppIntent, PendingIntent.FLAG_CANCEL_CURRENT)

        val notificationManager = this.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= 26) {
            // On API 26 and above the channels are rebuilt when this channel is missing or the
            // language has changed.
            if (ASUSWebstorage.checkLanguageChanged() || notificationManager.getNotificationChannel(channelId) == null) {
                ASUSWebstorage.createNotificationChannels(false, false, true, false)
            }
        }

        val mBuilder = NotificationCompat.Builder(this, channelId)
        mBuilder.setContentTitle(this.getString(R.string.app_name))
            .setTicker(this.getString(R.string.app_name))
            .setContentText(this.getString(R.string.fixed_notification))
            .setSmallIcon(R.drawable.icon_uploading_done)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mBuilder.setFullScreenIntent(resumeAppPendingIntent, true)
        } else {
            mBuilder.setContentIntent(resumeAppPendingIntent)
        }

        val notification = mBuilder.build()
        notification.flags = notification.flags or Notification.FLAG_NO_CLEAR

        this.startForeground(notificationId, notification)
    }

    /**
     * 停止自動上傳 - removeForeground
     */
    private fun stopAutoUpload() {
        // Removes the notification, asks the system to stop the service and drops the timer;
        // onDestroy also calls this.
        this.stopForeground(true)
        this.stopSelf()
        timer?.cancel()
        timer?.purge()
        timer = null
        isForeground = false
    }

    companion object {
        const val channelId = "autoUpload"
        private val notificationId = 9999999
    }
}
