/*
 * Tests MainActivity under Robolectric by building a Launch, which binds RadioService and starts
 * the activity, then finding views by their exact text, tapping them and checking the status line,
 * dialogs, started intents and the session's player. The view helpers walk the whole view tree
 * again on each call, so they see whatever screen is showing now. The playback test needs the
 * stream server from stubs and uses waitFor, because ExoPlayer loads the stream on other threads.
 * close runs after every test, so each test must assign launch first.
 */
package hu.rennotro.nyh

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.media.AudioManager
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.media3.common.MediaItem
import java.time.Duration
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Each test must set this, or close fails with UninitializedPropertyAccessException after the
     * test.
     */
    private lateinit var launch: Launch

    private val activity get() = launch.activity.get()

    @After
    fun close() = launch.close()

    /**
     * Matches the whole text exactly and throws NoSuchElementException if no TextView on screen
     * shows it.
     */
    private fun text(text: String) =
        launch.views().filterIsInstance<TextView>().first { it.text == text }

    /** Taps the view that shows [text], or the card that holds it. */
    private fun tap(text: String) {
        // Climbs from the text view through its parents to the first clickable one, so a label
        // inside a card clicks the card; it throws if no View ancestor is clickable.
        generateSequence<View>(text(text)) { it.parent as? View }.first { it.isClickable }.performClick()
    }

    private fun shows(text: String) = launch.views().any { (it as? TextView)?.text == text }

    /**
     * Each call takes the oldest started intent not yet read, so every check reads the intent from
     * the tap just before it.
     */
    private fun opened() = shadowOf(activity.application).nextStartedActivity.data

    private fun dialog() = ShadowAlertDialog.getLatestDialog() as AlertDialog

    @Test
    fun connectsToRadioService() {
        // Without visible() the controller has not connected yet, so the status still shows the
        // connecting text.
        launch = Launch(connect = false)
        assertNotNull(launch.views().filterIsInstance<ImageView>().single().drawable)
        assertEquals("● KAPCSOLÓDÁS...", launch.status.text)

        launch.activity.visible()
        assertEquals("● RENNOTRO_NYH ONLINE", launch.status.text)
    }

    @Test
    fun showsErrorWhenConnectionFails() {
        // The service is declared unbindable, so the activity's connection fails.
        launch = Launch(bind = false)
        assertEquals("KAPCSOLÓDÁSI HIBA", launch.status.text)
    }

    @Test
    fun asksToWaitWhenPlayIsTappedBeforeConnecting() {
        launch = Launch(connect = false)
        tap("▶")
        assertEquals("KÉRJÜK, VÁRJ...", launch.status.text)
    }

    @Test
    fun playsAndPausesTheStream() {
        stubs.StreamServer.start()
        launch = Launch()
        // RadioService builds exactly one session, so single() reaches the player the activity
        // controls.
        val player = launch.service.get().sessions.single().player

        tap("▶")
        waitFor { player.isPlaying }
        assertTrue(player.isPlaying)
        assertEquals(Uri.parse("https://stream-host.example:10012/stream"), player.currentMediaItem?.localConfiguration?.uri)
        assertEquals("● ÉLŐ ADÁS", launch.status.text)
        val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals("default_channel_id", notifications.single().channelId)

        tap("♫  MOST ADÁSBAN")
        assertEquals("RENNOTRO_NYH\nCsak TOP slágerek", shadowOf(dialog()).message)
        dialog().dismiss()

        tap("Ⅱ")
        idle()
        assertFalse(player.playWhenReady)
        assertTrue(shows("▶"))
        assertEquals("● RENNOTRO_NYH ONLINE", launch.status.text)

        // A dropped stream leaves playWhenReady true on an idle player: one tap plays again.
        player.setMediaItem(MediaItem.fromUri("https://stream-host.example:10012/gone"))
        player.prepare()
        player.play()
        // The path is not served, so the player ends in an error state; the next tap must bring it
        // back to playing.
        waitFor { player.playerError != null }
        tap("▶")
        waitFor { player.isPlaying }
        assertTrue(player.isPlaying)
    }

    /**
     * Checks done up to 200 times, each time moving the main looper's clock 100 ms and sleeping 20
     * ms so loader threads advance; that is at most about 4 s of real time. It gives up without
     * failing, so callers assert afterwards.
     */
    private fun waitFor(done: () -> Boolean) {
        idle()
        for (i in 1..200) {
            if (done()) break
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        idle()
    }

    @Test
    fun volumeSliderSetsTheMusicVolume() {
        launch = Launch()
        val audio = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val slider = launch.views().filterIsInstance<SeekBar>().single()
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), slider.max)
        assertEquals(audio.getStreamVolume(AudioManager.STREAM_MUSIC), slider.progress)

        // One DPAD_RIGHT press moves the slider one step, and the assertion checks that the new
        // progress reached the music stream volume.
        slider.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        assertEquals(slider.progress, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
    }

    @Test
    fun nowPlayingFallsBackToTheStation() {
        launch = Launch()
        tap("♫  MOST ADÁSBAN")
        assertEquals("MOST ADÁSBAN", shadowOf(dialog()).title)
        assertEquals("RENNOTRO_NYH\nCsak TOP slágerek", shadowOf(dialog()).message)
    }

    @Test
    fun scheduleShowsTodayAndTomorrow() {
        launch = Launch()
        // Each day's name, with a programme that only that day has, by Calendar's DAY_OF_WEEK.
        val days = listOf(
            "" to "", "VASÁRNAP" to "Begurulva", "HÉTFŐ" to "Back To The Music",
            "KEDD" to "Back In Time Classics", "SZERDA" to "I Love 2000’s", "CSÜTÖRTÖK" to "Spy Time",
            "PÉNTEK" to "Eurodance Party", "SZOMBAT" to "Saturday Party"
        )
        val calendar = Calendar.getInstance()
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so index 0 is never read; a
        // Wednesday gives 4 and "SZERDA".
        val today = days[calendar.get(Calendar.DAY_OF_WEEK)]
        // Adding a day to a Saturday (7) gives Sunday (1), so tomorrow wraps correctly.
        calendar.add(Calendar.DAY_OF_MONTH, 1)
        val tomorrow = days[calendar.get(Calendar.DAY_OF_WEEK)]

        tap("♫\nMŰSOROK")
        assertTrue(shows("MŰSORAINK") && shows(today.first) && shows(today.second))
        tap("HOLNAP")
        // Today's programme must be gone, which the check can tell because each listed programme
        // belongs to one day only.
        assertTrue(shows(tomorrow.first) && shows(tomorrow.second) && !shows(today.second))
        tap("MA")
        assertTrue(shows(today.first) && shows(today.second))

        tap("‹  VISSZA")
        assertTrue(shows("● RENNOTRO_NYH ONLINE"))
        tap("♫\nMŰSOROK")
        // Back on a subpage returns to the home screen instead of finishing the activity.
        activity.onBackPressed()
        assertTrue(shows("● RENNOTRO_NYH ONLINE"))
    }

    @Test
    fun contactCardsOpenTheirLinks() {
        launch = Launch()
        tap("✉\nKAPCSOLAT")
        tap("E-MAIL KÜLDÉSE")
        assertEquals(Uri.parse("mailto:info@radio-station.example"), opened())
        tap("WEBOLDAL")
        assertEquals(Uri.parse("https://www.radio-station.example"), opened())
        tap("FACEBOOK")
        assertEquals(Uri.parse("https://www.facebook.com/share/EXAMPLE_PAGE/"), opened())

        tap("SMS / VIBER")
        // The chooser lists SMS first and Viber second, which items 0 and 1 rely on.
        shadowOf(dialog()).clickOnItem(0)
        assertEquals(Uri.parse("smsto:06705550123"), opened())
        tap("SMS / VIBER")
        shadowOf(dialog()).clickOnItem(1)
        assertEquals(Uri.parse("viber://chat?number=%2B36705550123"), opened())
        tap("SMS / VIBER")
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(dialog().isShowing)

        tap("‹  VISSZA")
        assertTrue(shows("● RENNOTRO_NYH ONLINE"))
        tap("✉\nKAPCSOLAT")
        activity.onBackPressed()
        assertTrue(shows("● RENNOTRO_NYH ONLINE"))
    }

    @Test
    fun websiteOpensOrReportsAnUnopenableLink() {
        launch = Launch()
        tap("🌐\nWEBOLDAL")
        assertEquals(Uri.parse("https://www.radio-station.example"), opened())

        // Robolectric now throws when no activity can handle the intent, so the app must report
        // the link as unopenable.
        shadowOf(activity.application).checkActivities(true)
        tap("🌐\nWEBOLDAL")
        assertEquals("A LINK NEM NYITHATÓ MEG", launch.status.text)
    }

    @Test
    fun homeAndBackCloseTheActivityAndReleaseTheController() {
        launch = Launch()
        tap("⌂\nFŐOLDAL")
        assertTrue(shows("● RENNOTRO_NYH ONLINE"))
        activity.onBackPressed()
        assertTrue(activity.isFinishing)

        // The activity's controller is the one without the notification's connection hints.
        val session = launch.service.get().sessions.single()
        // Only the activity's controller connects without hints, so finding one here and none
        // after destroy shows the activity released it.
        assertTrue(session.connectedControllers.any { it.connectionHints.isEmpty })
        launch.activity.destroy()
        idle()
        assertTrue(session.connectedControllers.none { it.connectionHints.isEmpty })
    }
}
