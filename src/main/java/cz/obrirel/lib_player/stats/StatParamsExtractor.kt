/*
 * Collects the values a stats request needs from a PlayerView into a StatParams builder, either
 * for the main video or for the current advert. The view is held only through a WeakReference;
 * once it is collected, an empty builder is used instead. getStatParams picks one of the two
 * private getters, adds the optional part span and builds the result. The view's state is read
 * afresh on each call.
 */
package cz.obrirel.lib_player.stats

import android.os.Build
import com.google.android.exoplayer2.C
import cz.obrirel.lib_player.PlayerView
import cz.obrirel.lib_player.utils.PlayerUtils
import java.lang.ref.WeakReference

/**
 * Class for filling parameters which are required for stats request
 * StatParamsExtractor can fill these params
 */
internal class StatParamsExtractor(pv: PlayerView, playerViewRef: WeakReference<PlayerView> = WeakReference(pv)) {

    //===========================================================
    // Fields
    //===========================================================
    private var playerViewRef: WeakReference<PlayerView>

    //===========================================================
    // Constructors
    //===========================================================
    init {
        this.playerViewRef = playerViewRef
    }

    //===========================================================
    // Getters
    //===========================================================
    /**
     * Fill params which are required for video statistics
     * @return filled params for stats
     */
    private val videoStatParams: StatParams.StatParamsBuilder
        private get() {
            // A collected view yields an empty builder, not null, so getStatParams still builds a
            // result.
            val playerView = playerViewRef.get() ?: return StatParams.StatParamsBuilder()
            val builder = StatParams.StatParamsBuilder()
            // Fullscreen comes from the selected state of the controls' fullscreen button and is
            // false when any link in that chain is null.
            builder.config(playerView.mStatConfig)
                .contentUri(playerView.currentUri)
                .fullscreen(playerView.ui?.controls
                    ?.ui?.btnFullscreen?.isSelected ?: false)
                .quality(playerView.getActiveQuality())
                .replay(false)
            if (playerView.mPlayerMedia != null) {
                builder.duration(playerView.mPlayerMedia!!.duration)
                builder.live(playerView.mPlayerMedia!!.live)
            }
            // C.TIME_UNSET is sent as 0, so an unknown position never reaches the stats.
            if (playerView.getPosition() == C.TIME_UNSET) {
                builder.videoTime(0)
            } else {
                builder.videoTime(playerView.getPosition())
            }
            val videoBuffer: Long
            val adBuffer: Long
            val isCastingVideo = playerView.mCastManager.isCastingVideo
            val isCastingAdvert = playerView.mCastManager.isCastingAdvert
            val videoPlayer = playerView.mVideoPlayer
            // While casting, or with no local player, the buffer value is 0 instead of a local
            // player's buffered position.
            videoBuffer = if (!isCastingVideo && videoPlayer != null) videoPlayer.bufferedPosition else 0
            val advertPlayer = playerView.mAdvertPlayer
            adBuffer = if (!isCastingAdvert && advertPlayer != null) advertPlayer.bufferedPosition else 0
            builder.videoBuffer(videoBuffer)
            builder.adBuffer(adBuffer)
            val activity = PlayerUtils.getActivity(playerView)
            // Picture-in-picture state exists only from API 24; in that mode fullscreen is forced
            // to false even if the button is selected.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity != null) {
                val inPictureInPictureMode = activity.isInPictureInPictureMode
                builder.pip(inPictureInPictureMode)
                if (inPictureInPictureMode) builder.fullscreen(false)
            }
            return builder
        }

    /**
     * Fill params which are required for advert statistics
     * @return filled params for stats
     */
    private val advertStatParams: StatParams.StatParamsBuilder
        private get() {
            val playerView = playerViewRef.get() ?: return StatParams.StatParamsBuilder()
            val builder = StatParams.StatParamsBuilder()
            val advert = playerView.currentAdvert
            builder.config(playerView.mStatConfig)
                .contentUri(playerView.currentUri)
                .fullscreen(playerView.ui?.controls
                    ?.ui?.btnFullscreen?.isSelected ?: false)
                .quality(playerView.getActiveQuality())
                .replay(false)
            if (advert != null) {
                builder.duration(advert.duration)
                // Ad type comes from showTime: 0 is preroll, a time at or past the media duration
                // is postroll, and anything else, or no loaded media, is midroll. Example: with a
                // duration of 600000, a showTime of 600000 gives postroll and one of 300000 gives
                // midroll.
                if (advert.showTime == 0L) builder.adtype(StatParams.AdType.PREROLL) else if (playerView.mPlayerMedia != null) {
                    if (advert.showTime >= (playerView.mPlayerMedia?.duration ?: 0L)) builder.adtype(
                        StatParams.AdType.POSTROLL
                    ) else builder.adtype(StatParams.AdType.MIDROLL)
                } else builder.adtype(StatParams.AdType.MIDROLL)
                builder.adsequenceposition(advert.getmAdseq())
                builder.adsequencelength(advert.getmMaxSeq())
                builder.adsequenceindex(advert.getmMidrollSeq())
            }
            // adTime uses the view's position with the same TIME_UNSET guard, while videoTime
            // below comes from the video player's currentPosition.
            if (playerView.getPosition() == C.TIME_UNSET) {
                builder.adTime(0)
            } else {
                builder.adTime(playerView.getPosition())
            }
            if (playerView.mAdvertManager != null) builder.adsequencecount(playerView.mAdvertManager!!.midrollSequences)
            if (playerView.mVideoPlayer != null) builder.videoTime(playerView.mVideoPlayer!!.currentPosition)
            val activity = PlayerUtils.getActivity(playerView)
            // Unlike the video case, picture-in-picture does not clear fullscreen here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity != null) builder.pip(activity.isInPictureInPictureMode)
            return builder
        }

    //===========================================================
    // Methods
    //===========================================================
    /**
     * Get setted params for statistics
     * @return filled all required params for stats
     */
    fun getStatParams(advert: Boolean, partSpan: Long = -1L): StatParams {
        val builder = if (advert) advertStatParams else videoStatParams
        // -1 is the default that means no part span, so a span of -1 can never be sent.
        if (partSpan != -1L) builder.part(partSpan)
        return builder.build()
    }
}
