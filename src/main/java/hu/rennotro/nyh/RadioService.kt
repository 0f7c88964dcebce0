/*
 * Plays the live stream for MainActivity. Owns one ExoPlayer and one MediaSession over it; the
 * activity's MediaController connects to that session, and MediaSessionService shows the media
 * notification and keeps the service in the foreground while it plays.
 */
package hu.rennotro.nyh

import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService

class RadioService : MediaSessionService() {

    private var mediaSession: MediaSession? = null

    override fun onCreate() {
        super.onCreate()

        mediaSession =
            MediaSession.Builder(
                this,
                ExoPlayer.Builder(this).build()
            ).build()
    }

    override fun onGetSession(
        controllerInfo: MediaSession.ControllerInfo
    ): MediaSession? = mediaSession

    override fun onDestroy() {

        mediaSession?.run {
            player.release()
            release()
        }

        mediaSession = null

        super.onDestroy()
    }
}
