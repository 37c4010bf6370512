/*
 * Builds and posts one ongoing progress notification per download and caches a
 * NotificationCompat.Builder for each media's uniqueId across calls. update is the entry point. On
 * Android O and later it first makes sure the low-importance download channel exists, and it skips
 * downloads that are cancelling or finished. It then fills title, progress, icon, image and color
 * from the media, and replaces the action buttons through setActions before posting. Because
 * builders persist, a field that a call leaves unset keeps its earlier value, until removeBuilder
 * drops the cache entry.
 */
package cz.obrirel.lib_player.download

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import cz.obrirel.lib_player.R
import cz.obrirel.lib_player.model.PlayerMedia
import java.util.HashMap
import java.util.Random
import kotlin.jvm.JvmStatic

class DownloadNotifications {

    companion object {

        private const val DOWNLOAD_CHANNEL_ID = "channel_video_download"
        private val builders = HashMap<String, NotificationCompat.Builder>()

        @JvmStatic
        @TargetApi(Build.VERSION_CODES.O)
        private fun createChannelsIfNeeded(context: Context) {
            val notificationManager: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val channels = arrayListOf<NotificationChannel>()

            //download channel
            val downloadChannel: NotificationChannel?
            if (notificationManager.getNotificationChannel(Companion.DOWNLOAD_CHANNEL_ID) == null) {
                // Low importance posts without sound; lights, vibration and the badge are also
                // off, and public visibility shows full content on the lock screen.
                downloadChannel = NotificationChannel(Companion.DOWNLOAD_CHANNEL_ID, context.getString(R.string.cz_obrirel_lib_player_download_channel_name), NotificationManager.IMPORTANCE_LOW)
                downloadChannel.enableLights(false)
                downloadChannel.enableVibration(false)
                downloadChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                downloadChannel.setShowBadge(false)
                channels.add(downloadChannel)
            }

            if (channels.isNotEmpty()) {
                notificationManager.createNotificationChannels(channels)
            }
        }

        fun update(media: PlayerMedia, context: Context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createChannelsIfNeeded(context)
            }

            val downstate = media.downloadOptions.downstate
            // Cancelling and finished downloads return before a builder is cached or anything is
            // posted; a notification already shown is not removed here.
            if (downstate == DownloadState.PAUSING_CANCEL || downstate == DownloadState.DOWNLOADED) {
                return
            }

            val notificationManager = NotificationManagerCompat.from(context)

            // The same builder serves every update of one media, so only the fields set below
            // change between calls.
            var builder = builders[media.uniqueId]
            if (builder == null) {
                builder = NotificationCompat.Builder(context, DOWNLOAD_CHANNEL_ID)
                builders[media.uniqueId] = builder
            }

            val title: String?
            val subtitle: String?
            when (downstate) {
                DownloadState.PAUSED_IO_ERROR -> {
                    title = context.getString(R.string.cz_obrirel_lib_player_download_error_title)
                    subtitle = context.getString(R.string.cz_obrirel_lib_player_download_error_subtitle)
                }

                DownloadState.PAUSED_NO_NET -> {
                    title = context.getString(R.string.cz_obrirel_lib_player_download_no_connection_title)
                    subtitle = context.getString(R.string.cz_obrirel_lib_player_download_no_connection_subtitle)
                }

                DownloadState.PAUSED_NO_WIFI -> {
                    title = context.getString(R.string.cz_obrirel_lib_player_download_no_wifi_title)
                    subtitle = context.getString(R.string.cz_obrirel_lib_player_download_no_wifi_subtitle)
                }

                DownloadState.PAUSED_NO_SPACE -> {
                    title = context.getString(R.string.cz_obrirel_lib_player_download_over_limit_title)
                    subtitle = context.getString(R.string.cz_obrirel_lib_player_download_over_limit_subtitle)
                    // A Toast needs a thread with a Looper, so it is posted to the main looper and
                    // update can run on a background thread; it appears again on each update made
                    // in this state.
                    Handler(Looper.getMainLooper()).post(Runnable {
                        Toast.makeText(context, R.string.cz_obrirel_lib_player_download_over_limit_title, Toast.LENGTH_LONG).show()
                    })
                }

                else -> {
                    title = media.title
                    subtitle = media.subtitle
                }
            }

            builder.setContentTitle(title)
            builder.setContentText(subtitle)


            //progress
            val options = media.downloadOptions
            // Example: 250 downloaded of a downloadTotal of 1000 gives round(25.0) = 25. With
            // downloadTotal 0 the float division gives NaN or infinity, which Math.round turns
            // into 0 or Int.MAX_VALUE.
            val percent = Math.round( 100f * options.downloaded / options.downloadTotal.toFloat() )
            //set content info
            if (options.sizeOnDisc != 0L) {
                // Decimal megabytes, rounded half up: 2,500,000 bytes gives 3 and 400,000 gives 0.
                val sizeOnDiscMb = Math.round(options.sizeOnDisc / 1_000_000.0)
                val contentInfo = String.format(context.getString(R.string.cz_obrirel_lib_player_downloaded_percent), percent, sizeOnDiscMb)
                builder.setContentInfo(contentInfo)
            }
            //set progress percent
            builder.setProgress(100, percent, false)

            //set icon
            if (downstate == DownloadState.DOWNLOADING)
                // Only DOWNLOADING and pausing or paused states pick an icon; in any other state
                // the builder keeps the icon from its previous update.
                builder.setSmallIcon(android.R.drawable.stat_sys_download)
            else if (downstate.isPausing() || downstate.isPaused())
                builder.setSmallIcon(android.R.drawable.stat_sys_download_done)

            //set bitmap
            val bitmap = media.downloadOptions.notificationImage
            if (bitmap != null) {
                builder.setLargeIcon(bitmap)
            }

            //set color
            builder.setColor(media.downloadOptions.notificationColor)

            builder.setOngoing(true)
            builder.setShowWhen(false)

            //actions
            setActions(media, builder, context)

            //show notification
            try {
                // The uniqueId tag with the fixed id 0 gives each media a single notification
                // slot, so each call replaces the earlier one; an exception from posting is
                // printed and swallowed.
                notificationManager.notify(media.uniqueId, 0, builder.build())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Rebuilds the buttons for the current state as broadcast PendingIntents that carry a
         * command name from DownloadReceiver.IntentUtil. Clearing mActions first matters because
         * the builder is reused, or buttons from earlier calls would pile up. Cancel is added in
         * every state.
         */
        private fun setActions(media: PlayerMedia, builder: NotificationCompat.Builder, context: Context) {
            val rnd = Random()
            val options = media.downloadOptions
            val downstate = options.downstate

            //remove all actions
            builder.mActions.clear()

            // FLAG_IMMUTABLE exists from API 23 and is required on API 31 and later; older
            // versions pass no flags.
            val flag =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                PendingIntent.FLAG_IMMUTABLE
            else
                0

            if (options.settingsIntent != null &&
                (downstate == DownloadState.PAUSED_NO_WIFI || downstate == DownloadState.PAUSED_NO_SPACE)) {
                val settingsIntent = DownloadReceiver.IntentUtil.create("settings", media, context)
                // A random request code keeps this PendingIntent from matching an earlier one for
                // an equal intent, which would be returned with its old extras; two random codes
                // can still collide.
                val p = PendingIntent.getBroadcast(context, rnd.nextInt(), settingsIntent, flag)
                builder.addAction(0, context.getString(R.string.cz_obrirel_lib_player_settings), p)
            }

            if (options.allowPause && downstate == DownloadState.DOWNLOADING) {
                val pauseIntent = DownloadReceiver.IntentUtil.create("pause", media, context)
                val p = PendingIntent.getBroadcast(context, rnd.nextInt(), pauseIntent, flag)
                builder.addAction(0, context.getString(R.string.cz_obrirel_lib_player_pause), p)
            }
            if (downstate.isPausing() || downstate.isPaused()) {
                val resumeIntent = DownloadReceiver.IntentUtil.create("resume", media, context)
                val p = PendingIntent.getBroadcast(context, rnd.nextInt(), resumeIntent, flag)
                builder.addAction(0, context.getString(R.string.cz_obrirel_lib_player_resume), p)
            }

            val cancelIntent = DownloadReceiver.IntentUtil.create("cancel", media, context)
            val p = PendingIntent.getBroadcast(context, rnd.nextInt(), cancelIntent, flag)
            builder.addAction(0, context.getString(R.string.cz_obrirel_lib_player_cancel), p)
        }

        /**
         * The next update for this media then starts from a new builder and carries over no
         * fields.
         */
        internal fun removeBuilder(media: PlayerMedia) {
            if (builders.containsKey(media.uniqueId)) {
                builders.remove(media.uniqueId)
            }
        }
    }
}
