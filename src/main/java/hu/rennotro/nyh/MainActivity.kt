/*
 * Builds a one-activity radio player whose whole interface is created in code. onCreate builds the
 * home screen (logo, status line, round play button, volume slider, now-playing button and a
 * four-button bottom menu) and keeps it in homeView. The schedule and contact screens are rebuilt
 * on every visit and swapped in with setContentView. The showingSchedule and showingContact flags
 * tell onBackPressed whether to go back to homeView or let the activity close. Playback runs in
 * RadioService, which the activity reaches through a MediaController that arrives asynchronously;
 * until then the play button only asks the user to wait. Player callbacks call updateButton, which
 * keeps the play glyph and status text in step with the service.
 */
package hu.rennotro.nyh

import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.ListenableFuture
import java.util.Calendar

/**
 * Extends the framework Activity directly, so every color, shape and size below is set by hand on
 * plain widgets and GradientDrawables.
 */
class MainActivity : Activity() {

    /**
     * Pending or completed connection to the service, kept so onDestroy can release it in either
     * state.
     */
    private var controllerFuture: ListenableFuture<MediaController>? = null
    /**
     * Root of the home screen, built once and kept alive. Screens that return to it show the same
     * status text, play button and volume slider with their current state. It is assigned in
     * onCreate before the first setContentView and before any click handler can run.
     */
    private lateinit var homeView: View
    /**
     * Stays null until the future's listener gets a controller. toggleRadio and updateButton both
     * treat null as not yet connected.
     */
    private var mediaController: MediaController? = null

    /**
     * playButton and statusText are assigned in onCreate before connectToRadioService starts,
     * because the connection callback and updateButton write to both.
     */
    private lateinit var playButton: Button
    /**
     * Also used as the message line for connection errors, the wait prompt and links that fail to
     * open.
     */
    private lateinit var statusText: TextView

    /**
     * True only while the contact screen replaces homeView. onBackPressed checks it together with
     * showingSchedule.
     */
    private var showingContact: Boolean = false

    /**
     * Accent used for all text, strokes, tints and selected backgrounds across the screens.
     */
    private val gold = Color.rgb(212, 175, 55)
    private val dark = Color.rgb(12, 12, 12)

    /**
     * Used as the MediaItem URI each time toggleRadio starts playback.
     */
    private val streamUrl =
        "https://stream-host.example:10012/stream"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Black system bars blend with the dark background of every screen.
        window.statusBarColor = Color.BLACK
        window.navigationBarColor = Color.BLACK

        // Captured by the slider listener below, so it is used again each time the user drags the
        // slider.
        val audioManager =
            getSystemService(Context.AUDIO_SERVICE) as AudioManager

        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(dark)

        // Pads only the bottom of the root, by the navigation bar height, so the bottom menu sits
        // above the system bar. For example, a 48 px inset gives 48 px of bottom padding.
        // Returning the insets unchanged still passes them on to child views.
        ViewCompat.setOnApplyWindowInsetsListener(root) { view, insets ->

            val bars =
                insets.getInsets(
                    WindowInsetsCompat.Type.navigationBars()
                )

            view.setPadding(
                0,
                0,
                0,
                bars.bottom
            )

            insets
        }

        val scrollRoot = ScrollView(this)
        // Stretches the content to at least the viewport height, so short content still fills the
        // visible area with the dark background.
        scrollRoot.isFillViewport = true
        scrollRoot.isVerticalScrollBarEnabled = false

        val content = LinearLayout(this)
        content.orientation = LinearLayout.VERTICAL
        content.gravity = Gravity.CENTER_HORIZONTAL

        content.setPadding(
            dp(22),
            dp(28),
            dp(22),
            dp(20)
        )

        content.setBackgroundColor(dark)

        val logo = ImageView(this)

        // If the asset is missing or cannot be read, the logo is left empty and the rest of
        // onCreate still runs.
        try {

            assets.open("rennotro_logo.png").use { stream ->

                logo.setImageBitmap(
                    BitmapFactory.decodeStream(stream)
                )
            }

        } catch (_: Exception) {
        }

        logo.scaleType =
            ImageView.ScaleType.FIT_CENTER

        // Together with FIT_CENTER, this keeps the image's aspect ratio inside the full-width, 230
        // dp high box.
        logo.adjustViewBounds = true

        val logoParams =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp(230)
            )

        logoParams.topMargin = dp(30)
        logoParams.bottomMargin = dp(12)

        content.addView(
            logo,
            logoParams
        )

        // The initial text stays until updateButton or the connection error path replaces it.
        statusText = TextView(this)
        statusText.text = "● KAPCSOLÓDÁS..."
        statusText.textSize = 15f
        statusText.setTextColor(gold)
        statusText.gravity = Gravity.CENTER

        val statusParams =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp(55)
            )

        statusParams.topMargin = dp(20)

        content.addView(
            statusText,
            statusParams
        )

        playButton = Button(this)
        playButton.text = "▶"
        playButton.textSize = 42f
        playButton.setTextColor(gold)
        playButton.gravity = Gravity.CENTER
        playButton.setIncludeFontPadding(false)
        // Translation moves the whole button, ring included, 5 dp right and 8 dp up after layout.
        // The margins and the positions of neighbouring views are not affected.
        playButton.translationX = dp(5).toFloat()
        playButton.translationY = dp(-8).toFloat()

        // A transparent oval with a 3 dp gold stroke. Because the layout params below are square
        // (104 × 104 dp), the oval is drawn as a circle.
        val roundButton =
            GradientDrawable().apply {
                setColor(Color.TRANSPARENT)
                shape = GradientDrawable.OVAL
                setStroke(dp(3), gold)
            }

        playButton.background = roundButton

        // The click goes through toggleRadio, which also handles the case where the controller has
        // not connected yet.
        playButton.setOnClickListener {
            toggleRadio()
        }

        val playParams =
            LinearLayout.LayoutParams(
                dp(104),
                dp(104)
            )

        playParams.topMargin = dp(12)
        playParams.bottomMargin = dp(28)

        content.addView(
            playButton,
            playParams
        )

        val volumeLabel = TextView(this)
        volumeLabel.text = "HANGERŐ"
        volumeLabel.textSize = 14f
        volumeLabel.setTextColor(gold)
        volumeLabel.gravity = Gravity.CENTER
        volumeLabel.setTypeface(
            null,
            Typeface.BOLD
        )

        content.addView(volumeLabel)

        // The slider range equals the music stream's own index range, so slider progress maps
        // directly onto the volume index. For example, a maximum of 15 gives positions 0 to 15.
        val maxVolume =
            audioManager.getStreamMaxVolume(
                AudioManager.STREAM_MUSIC
            )

        val volumeBar = SeekBar(this)
        volumeBar.max = maxVolume

        // The starting position is read only once, here. Nothing in this class moves the slider
        // when the volume is changed some other way.
        volumeBar.progress =
            audioManager.getStreamVolume(
                AudioManager.STREAM_MUSIC
            )

        volumeBar.progressTintList =
            ColorStateList.valueOf(
                gold
            )

        volumeBar.thumbTintList =
            ColorStateList.valueOf(
                gold
            )

        volumeBar.setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {

                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {

                    // Only changes made by the user are written to the AudioManager; progress set
                    // from code arrives with fromUser false and is skipped. Flags 0 asks for no
                    // system volume UI or sound.
                    if (fromUser) {

                        audioManager.setStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            progress,
                            0
                        )
                    }
                }

                // Both tracking callbacks are required by the interface, but volume is applied on
                // every progress change, so they have nothing to do.
                override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            }
        )

        content.addView(
            volumeBar,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp(55)
            )
        )

        // Opens a dialog built from the controller's current metadata.
        val nowPlaying = Button(this)
        nowPlaying.text = "♫  MOST ADÁSBAN"
        nowPlaying.textSize = 14f
        nowPlaying.setTextColor(gold)
        // Each call returns a new drawable, so this button does not share its background with the
        // menu buttons.
        nowPlaying.background = darkButtonBackground()

        nowPlaying.setOnClickListener {

            showNowPlaying()
        }

        val nowParams =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp(50)
            )

        nowParams.topMargin = dp(16)

        content.addView(
            nowPlaying,
            nowParams
        )

        scrollRoot.addView(content)

        // Height 0 with weight 1 gives the scroll area all the height left after the 72 dp bottom
        // menu, which keeps the menu fixed at the bottom.
        root.addView(
            scrollRoot,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1f
            )
        )

        val bottomMenu = LinearLayout(this)
        bottomMenu.orientation = LinearLayout.HORIZONTAL
        bottomMenu.gravity = Gravity.CENTER
        bottomMenu.setBackgroundColor(
            Color.rgb(20, 20, 20)
        )

        bottomMenu.setPadding(
            dp(4),
            dp(1),
            dp(4),
            dp(1)
        )

        // The bottom menu is part of homeView, so this action only sets the view that is already
        // on screen again.
        addNavigationButton(
            bottomMenu,
            "⌂\nFŐOLDAL"
        ) {

            setContentView(homeView)
        }

        addNavigationButton(
            bottomMenu,
            "♫\nMŰSOROK"
        ) {

            showSchedule()
        }

        addNavigationButton(
            bottomMenu,
            "✉\nKAPCSOLAT"
        ) {

            showContact()
        }

        addNavigationButton(
            bottomMenu,
            "🌐\nWEBOLDAL"
        ) {

            openWebsite()
        }

        root.addView(
            bottomMenu,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp(72)
            )
        )

        // Must be assigned before setContentView and before any back handler or menu action can
        // ask for homeView.
        homeView = root

        setContentView(homeView)

        // Starts only after all views exist, since the connection callback updates playButton and
        // statusText.
        connectToRadioService()
    }

    /**
     * Width 0 with weight 1 splits the row equally among all buttons added. With four buttons,
     * each gets a quarter of the width minus its 2 dp side margins. The newline in the title puts
     * the symbol above the label. Turning off all-caps keeps the text exactly as passed in.
     */
    private fun addNavigationButton(
        parent: LinearLayout,
        title: String,
        action: () -> Unit
    ) {

        val button = Button(this)

        button.text = title
        button.textSize = 11f
        button.setTextColor(gold)
        button.background = darkButtonBackground()
        button.isAllCaps = false
        button.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        button.setPadding(
            0,
            dp(2),
            0,
            0
        )

        button.setOnClickListener {
            action()
        }

        val params =
            LinearLayout.LayoutParams(
                0,
                dp(54),
                1f
            )

        params.leftMargin = dp(2)
        params.rightMargin = dp(2)

        parent.addView(button, params)
    }

    /**
     * Builds a one-line tappable card: a 48 dp icon column, a label that takes the remaining width
     * through weight 1, and a trailing arrow, all at a fixed 68 dp height. The whole card is made
     * clickable and focusable, so a tap anywhere on it runs action. Each card gets its own
     * background drawable.
     */
    private fun addCard(
        parent: LinearLayout,
        symbol: String,
        title: String,
        action: () -> Unit
    ) {

        val card = LinearLayout(this)
        card.orientation = LinearLayout.HORIZONTAL
        card.gravity = Gravity.CENTER_VERTICAL

        card.setPadding(
            dp(18),
            dp(12),
            dp(18),
            dp(12)
        )

        val shape =
            GradientDrawable().apply {
                setColor(Color.rgb(25, 25, 25))
                setStroke(dp(1), gold)
                cornerRadius = dp(12).toFloat()
            }

        card.background = shape

        card.isClickable = true
        card.isFocusable = true

        card.setOnClickListener {
            action()
        }

        val icon = TextView(this)
        icon.text = symbol
        icon.textSize = 25f
        icon.setTextColor(gold)
        icon.gravity = Gravity.CENTER

        card.addView(
            icon,
            LinearLayout.LayoutParams(
                dp(48),
                dp(42)
            )
        )

        val label = TextView(this)
        label.text = title
        label.textSize = 15f
        label.setTextColor(Color.WHITE)
        label.setTypeface(
            null,
            Typeface.BOLD
        )
        label.gravity = Gravity.CENTER_VERTICAL

        val labelParams =
            LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1f
            )

        labelParams.leftMargin = dp(12)

        card.addView(
            label,
            labelParams
        )

        val arrow = TextView(this)
        arrow.text = "›"
        arrow.textSize = 28f
        arrow.setTextColor(gold)
        arrow.gravity = Gravity.CENTER

        card.addView(arrow)

        val params =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp(68)
            )

        params.bottomMargin = dp(12)

        parent.addView(
            card,
            params
        )
    }

    /**
     * Builds a two-line card with the title above the subtitle, in a vertical box that takes the
     * remaining width; its height wraps the content. Calls with exactly four values and a trailing
     * lambda resolve to this overload. Kotlin prefers the candidate that needs no default
     * arguments over the one declared further down with messageCard.
     */
    private fun addContactCard(
        parent: LinearLayout,
        symbol: String,
        title: String,
        subtitle: String,
        action: () -> Unit
    ) {

        val card = LinearLayout(this)
        card.orientation = LinearLayout.HORIZONTAL
        card.gravity = Gravity.CENTER_VERTICAL

        card.setPadding(
            dp(18),
            dp(14),
            dp(18),
            dp(14)
        )

        val shape =
            GradientDrawable().apply {
                setColor(Color.rgb(25, 25, 25))
                setStroke(dp(1), gold)
                cornerRadius = dp(12).toFloat()
            }

        card.background = shape

        card.isClickable = true
        card.isFocusable = true

        card.setOnClickListener {
            action()
        }

        val icon = TextView(this)
        icon.text = symbol
        icon.textSize = 25f
        icon.setTextColor(gold)
        icon.gravity = Gravity.CENTER

        card.addView(
            icon,
            LinearLayout.LayoutParams(
                dp(48),
                dp(48)
            )
        )

        val textBox = LinearLayout(this)
        textBox.orientation = LinearLayout.VERTICAL
        textBox.gravity = Gravity.CENTER_VERTICAL

        val titleView = TextView(this)
        titleView.text = title
        titleView.textSize = 15f
        titleView.setTextColor(gold)
        titleView.setTypeface(
            null,
            Typeface.BOLD
        )
        titleView.gravity = Gravity.CENTER_VERTICAL

        val subtitleView = TextView(this)
        subtitleView.text = subtitle
        subtitleView.textSize = 14f
        subtitleView.setTextColor(Color.WHITE)
        subtitleView.gravity = Gravity.CENTER_VERTICAL
        subtitleView.includeFontPadding = true

        textBox.addView(
            titleView,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        )

        textBox.addView(
            subtitleView,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        )

        val textParams =
            LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f
            )

        textParams.leftMargin = dp(12)

        card.addView(
            textBox,
            textParams
        )

        val arrow = TextView(this)
        arrow.text = "›"
        arrow.textSize = 28f
        arrow.setTextColor(gold)
        arrow.gravity = Gravity.CENTER

        card.addView(arrow)

        val params =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )

        params.bottomMargin = dp(12)

        parent.addView(
            card,
            params
        )
    }

    /**
     * Set by showSchedule and kept while MA and HOLNAP re-render the screen, because
     * renderSchedule never changes it.
     */
    private var showingSchedule = false

    /**
     * Keyed by Calendar day constants, so renderSchedule can look up a day directly from a
     * DAY_OF_WEEK value. The time ranges are display text only; nothing parses them or marks the
     * program currently on air.
     */
    private val weeklySchedule = mapOf(
        Calendar.MONDAY to listOf(
            ProgramItem("00:00 – 20:00", "Csak Top Slágerek"),
            ProgramItem("20:00 – 22:00", "Back To The Music"),
            ProgramItem("22:00 – 24:00", "Csak Top Slágerek")
        ),
        Calendar.TUESDAY to listOf(
            ProgramItem("00:00 – 19:00", "Csak Top Slágerek"),
            ProgramItem("19:00 – 20:00", "Back In Time Classics"),
            ProgramItem("20:00 – 22:00", "Top Night Out"),
            ProgramItem("22:00 – 24:00", "Csak Top Slágerek")
        ),
        Calendar.WEDNESDAY to listOf(
            ProgramItem("00:00 – 20:00", "Csak Top Slágerek"),
            ProgramItem("20:00 – 22:00", "I Love 2000’s"),
            ProgramItem("22:00 – 24:00", "Csak Top Slágerek")
        ),
        Calendar.THURSDAY to listOf(
            ProgramItem("00:00 – 20:00", "Csak Top Slágerek"),
            ProgramItem("20:00 – 22:00", "Spy Time"),
            ProgramItem("22:00 – 24:00", "Csak Top Slágerek")
        ),
        Calendar.FRIDAY to listOf(
            ProgramItem("00:00 – 19:00", "Csak Top Slágerek"),
            ProgramItem("19:00 – 20:00", "Classic Night"),
            ProgramItem("20:00 – 21:00", "Eurodance Party"),
            ProgramItem("21:00 – 24:00", "Csak Top Slágerek")
        ),
        Calendar.SATURDAY to listOf(
            ProgramItem("00:00 – 16:00", "Csak Top Slágerek"),
            ProgramItem("16:00 – 18:00", "Saturday Party"),
            ProgramItem("18:00 – 20:00", "Millenium Party Show"),
            ProgramItem("20:00 – 21:00", "Top Night Pulse"),
            ProgramItem("21:00 – 24:00", "Csak Top Slágerek")
        ),
        Calendar.SUNDAY to listOf(
            ProgramItem("00:00 – 15:00", "Csak Top Slágerek"),
            ProgramItem("15:00 – 16:00", "Begurulva"),
            ProgramItem("16:00 – 24:00", "Csak Top Slágerek")
        )
    )

    /**
     * Uses the same keys as weeklySchedule. A key with no entry becomes a blank title through
     * orEmpty in renderSchedule.
     */
    private val dayNames = mapOf(
        Calendar.MONDAY to "HÉTFŐ",
        Calendar.TUESDAY to "KEDD",
        Calendar.WEDNESDAY to "SZERDA",
        Calendar.THURSDAY to "CSÜTÖRTÖK",
        Calendar.FRIDAY to "PÉNTEK",
        Calendar.SATURDAY to "SZOMBAT",
        Calendar.SUNDAY to "VASÁRNAP"
    )

    /**
     * Reads the weekday from the device's default calendar and opens with that day selected. For
     * example, on a Wednesday, DAY_OF_WEEK is 4 and the WEDNESDAY list is shown.
     */
    private fun showSchedule() {

        showingSchedule = true

        val today =
            Calendar.getInstance().get(Calendar.DAY_OF_WEEK)

        renderSchedule(
            selectedDay = today,
            today = today
        )
    }

    /**
     * Rebuilds the whole schedule screen and replaces the current content view on every call. The
     * selector buttons call it again with the same today value, so the today/tomorrow pair stays
     * tied to the day the screen was opened, even if midnight passes while it is visible.
     */
    private fun renderSchedule(
        selectedDay: Int,
        today: Int
    ) {

        // Calendar weeks run from SUNDAY (1) to SATURDAY (7)
        val tomorrow = when (today) {
            Calendar.SUNDAY -> Calendar.MONDAY
            // Only SATURDAY (7) must wrap, because 8 is not a weekday. Every other day just adds
            // one, SUNDAY included (1 → 2). For example, THURSDAY (5) gives FRIDAY (6).
            Calendar.SATURDAY -> Calendar.SUNDAY
            else -> today + 1
        }

        val scroll = ScrollView(this)
        scroll.setBackgroundColor(dark)
        scroll.isVerticalScrollBarEnabled = false

        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER_HORIZONTAL

        layout.setPadding(
            dp(22),
            dp(69),
            dp(22),
            dp(30)
        )

        layout.setBackgroundColor(dark)

        val back = Button(this)
        back.text = "‹  VISSZA"
        back.textSize = 15f
        back.setTextColor(gold)
        back.background = darkButtonBackground()

        // The flag is cleared together with the view swap so onBackPressed stays in step. If it
        // stayed true, the next system back would only show homeView again instead of leaving the
        // activity.
        back.setOnClickListener {
            showingSchedule = false
            setContentView(homeView)
        }

        val backParams =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp(50)
            )

        backParams.bottomMargin = dp(22)

        layout.addView(
            back,
            backParams
        )

        val title = TextView(this)
        title.text = "MŰSORAINK"
        title.textSize = 27f
        title.setTextColor(gold)
        title.gravity = Gravity.CENTER
        title.setTypeface(
            null,
            Typeface.BOLD
        )

        val titleParams =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )

        titleParams.bottomMargin = dp(22)

        layout.addView(
            title,
            titleParams
        )

        val selector = LinearLayout(this)
        selector.orientation = LinearLayout.HORIZONTAL
        selector.gravity = Gravity.CENTER

        // Today and tomorrow are always different days, so exactly one of the two selector buttons
        // is highlighted.
        val todayButton =
            scheduleSelectorButton(
                "MA",
                selectedDay == today
            ) {
                renderSchedule(today, today)
            }

        val tomorrowButton =
            scheduleSelectorButton(
                "HOLNAP",
                selectedDay == tomorrow
            ) {
                renderSchedule(tomorrow, today)
            }

        selector.addView(
            todayButton,
            LinearLayout.LayoutParams(
                0,
                dp(48),
                1f
            ).apply {
                rightMargin = dp(6)
            }
        )

        selector.addView(
            tomorrowButton,
            LinearLayout.LayoutParams(
                0,
                dp(48),
                1f
            ).apply {
                leftMargin = dp(6)
            }
        )

        layout.addView(
            selector,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                bottomMargin = dp(24)
            }
        )

        val selectedDayTitle = TextView(this)
        // If the day has no name entry, orEmpty shows a blank title rather than the text "null".
        selectedDayTitle.text =
            dayNames[selectedDay].orEmpty()
        selectedDayTitle.textSize = 21f
        selectedDayTitle.setTextColor(gold)
        selectedDayTitle.gravity = Gravity.CENTER
        selectedDayTitle.setTypeface(
            null,
            Typeface.BOLD
        )

        layout.addView(
            selectedDayTitle,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                bottomMargin = dp(18)
            }
        )

        // A day missing from the map draws no program cards. Each program becomes a vertical card
        // with its time above its name, added in list order.
        weeklySchedule[selectedDay]
            ?.forEach { program ->

                val card = LinearLayout(this)
                card.orientation = LinearLayout.VERTICAL

                card.setPadding(
                    dp(16),
                    dp(14),
                    dp(16),
                    dp(14)
                )

                card.background =
                    GradientDrawable().apply {
                        setColor(Color.rgb(25, 25, 25))
                        setStroke(dp(1), gold)
                        cornerRadius = dp(12).toFloat()
                    }

                val time = TextView(this)
                time.text = program.time
                time.textSize = 14f
                time.setTextColor(gold)
                time.setTypeface(
                    null,
                    Typeface.BOLD
                )

                val name = TextView(this)
                name.text = program.name
                name.textSize = 17f
                name.setTextColor(Color.WHITE)
                name.setTypeface(
                    null,
                    Typeface.BOLD
                )

                card.addView(time)

                card.addView(
                    name,
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        topMargin = dp(6)
                    }
                )

                layout.addView(
                    card,
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        bottomMargin = dp(12)
                    }
                )
            }

        // Replaces whatever was shown before, including a previous render of this same screen.
        scroll.addView(layout)
        setContentView(scroll)
    }

    /**
     * A selected button gets a solid gold background with black text and no stroke. An unselected
     * one uses the shared dark outlined style with gold text.
     */
    private fun scheduleSelectorButton(
        title: String,
        selected: Boolean,
        action: () -> Unit
    ): Button {

        val button = Button(this)
        button.text = title
        button.textSize = 16f
        button.setTypeface(
            null,
            Typeface.BOLD
        )

        button.setTextColor(
            if (selected) Color.BLACK else gold
        )

        button.background =
            if (selected) {

                GradientDrawable().apply {
                    setColor(gold)
                    cornerRadius = dp(12).toFloat()
                }
            } else {

                darkButtonBackground()
            }

        button.setOnClickListener {
            action()
        }

        return button
    }

    /**
     * Returns a new drawable on every call, so no two views share one drawable object. It has a
     * dark fill, a 1 dp gold border and 12 dp corners, the same look as the cards.
     */
    private fun darkButtonBackground():
            GradientDrawable {

        return GradientDrawable().apply {
            setColor(Color.rgb(25, 25, 25))
            setStroke(dp(1), gold)
            cornerRadius = dp(12).toFloat()
        }
    }

    /**
     * Built anew on every visit. Setting the flag first lets onBackPressed return to homeView from
     * here.
     */
    private fun showContact() {

        showingContact = true

        val scroll = ScrollView(this)
        scroll.setBackgroundColor(dark)
        scroll.isVerticalScrollBarEnabled = false

        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER_HORIZONTAL

        layout.setPadding(
            dp(22),
            dp(69),
            dp(22),
            dp(30)
        )

        layout.setBackgroundColor(dark)

        val back = Button(this)

        back.text = "‹  VISSZA"
        back.setTextColor(gold)
        back.background = darkButtonBackground()

        back.setOnClickListener {

            // Clears the flag together with the swap, for the same reason as the schedule screen's
            // back button.
            showingContact = false
            setContentView(homeView)
        }

        layout.addView(
            back,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp(50)
            ).apply {
                bottomMargin = dp(24)
            }
        )

        val title = TextView(this)

        title.text = "KAPCSOLAT"
        title.textSize = 28f
        title.setTextColor(gold)
        title.gravity = Gravity.CENTER
        title.setTypeface(
            null,
            Typeface.BOLD
        )

        layout.addView(title)

        val intro = TextView(this)

        intro.text = "Lépj kapcsolatba velünk!"
        intro.textSize = 16f
        intro.setTextColor(Color.WHITE)
        intro.gravity = Gravity.CENTER

        layout.addView(
            intro,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = dp(10)
                bottomMargin = dp(28)
            }
        )

        addContactCard(
            layout,
            "✉",
            "E-MAIL KÜLDÉSE",
            "info@radio-station.example"
        ) {

            openLink(
                "mailto:info@radio-station.example"
            )
        }

        addContactCard(
            layout,
            "🌐",
            "WEBOLDAL",
            "www.radio-station.example"
        ) {

            openLink(
                "https://www.radio-station.example"
            )
        }

        addContactCard(
            layout,
            "f",
            "FACEBOOK",
            "Rennotro_NYH Facebook oldal"
        ) {

            openLink(
                "https://www.facebook.com/share/EXAMPLE_PAGE/"
            )
        }

        // Only this card passes messageCard, which selects the second overload. Its action opens a
        // chooser dialog instead of a link.
        addContactCard(
            layout,
            "✉",
            "SMS / VIBER",
            "06-70/555-01-23",
            true
        ) {

            showMessageChoice()
        }

        scroll.addView(layout)

        setContentView(scroll)
    }

    /**
     * Second card variant, chosen only when messageCard is passed. It has 16 dp padding all round,
     * a padding-based gap before the text, a 90 dp minimum height, and a subtitle color chosen by
     * messageCard: white when true, light gray otherwise.
     */
    private fun addContactCard(
        parent: LinearLayout,
        symbol: String,
        title: String,
        subtitle: String,
        messageCard: Boolean = false,
        action: () -> Unit
    ) {

        val card = LinearLayout(this)

        card.orientation = LinearLayout.HORIZONTAL
        card.gravity = Gravity.CENTER_VERTICAL

        card.setPadding(
            dp(16),
            dp(16),
            dp(16),
            dp(16)
        )

        card.background =
            GradientDrawable().apply {

                setColor(Color.rgb(25, 25, 25))

                setStroke(
                    dp(1),
                    gold
                )

                cornerRadius = dp(12).toFloat()
            }

        card.isClickable = true
        card.isFocusable = true

        card.setOnClickListener {

            action()
        }

        val icon = TextView(this)

        icon.text = symbol
        icon.textSize = 25f
        icon.setTextColor(gold)
        icon.gravity = Gravity.CENTER

        card.addView(
            icon,
            LinearLayout.LayoutParams(
                dp(45),
                dp(48)
            )
        )

        val textBox = LinearLayout(this)

        textBox.orientation = LinearLayout.VERTICAL

        textBox.setPadding(
            dp(12),
            0,
            0,
            0
        )

        val titleView = TextView(this)

        titleView.text = title
        titleView.textSize = 14f
        titleView.setTextColor(gold)

        titleView.setTypeface(
            null,
            Typeface.BOLD
        )

        val subtitleView = TextView(this)

        subtitleView.text = subtitle
        subtitleView.textSize = 14f

        subtitleView.setTextColor(
            if (messageCard)
                Color.WHITE
            else
                Color.LTGRAY
        )

        textBox.addView(titleView)

        textBox.addView(
            subtitleView,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = dp(5)
            }
        )

        card.addView(
            textBox,
            LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f
            )
        )

        val arrow = TextView(this)

        arrow.text = "›"
        arrow.textSize = 28f
        arrow.setTextColor(gold)

        card.addView(arrow)

        // Keeps the card at least 90 dp tall for short text. Longer text still makes it grow,
        // through the WRAP_CONTENT height.
        card.minimumHeight = dp(90)

        parent.addView(
            card,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                bottomMargin = dp(14)
            }
        )
    }

    /**
     * Shows a two-item list. Index 0 opens the SMS composer through an smsto: URI, and any other
     * index opens the messaging-app link. Both go through openLink, so a device with no handler
     * shows the link error in the status text. The negative button has a null listener, so it only
     * closes the dialog.
     */
    private fun showMessageChoice() {

        AlertDialog.Builder(this)

            .setTitle("Kapcsolatfelvétel")

            .setItems(
                arrayOf(
                    "SMS küldése",
                    "Viber megnyitása"
                )
            ) { _, which ->

                if (which == 0) {

                    openLink(
                        "smsto:06705550123"
                    )

                } else {

                    openLink(
                        "viber://chat?number=%2B36705550123"
                    )
                }
            }

            .setNegativeButton(
                "MÉGSE",
                null
            )

            .show()
    }

    /**
     * Asks for a controller bound to RadioService's media session. buildAsync returns at once, and
     * the listener below runs once the future completes or fails.
     */
    private fun connectToRadioService() {

        val token =
            SessionToken(
                this,
                ComponentName(
                    this,
                    RadioService::class.java
                )
            )

        controllerFuture =
            MediaController.Builder(
                this,
                token
            ).buildAsync()

        // The second lambda is the executor, so the callback runs through runOnUiThread and can
        // safely touch the views.
        controllerFuture?.addListener(

            {

                try {

                    // get() does not block here, because the listener runs only after the future
                    // has finished. A failed or cancelled connection throws, and the catch below
                    // handles it.
                    mediaController =
                        controllerFuture?.get()

                    // Both callbacks simply redraw through updateButton. Changes to the playing
                    // state or the playback state update the button and status text without
                    // polling.
                    mediaController?.addListener(

                        object : Player.Listener {

                            override fun onIsPlayingChanged(
                                isPlaying: Boolean
                            ) {

                                updateButton()
                            }

                            override fun onPlaybackStateChanged(
                                state: Int
                            ) {

                                updateButton()
                            }
                        }
                    )

                    // Syncs the UI right away, since the service may already be playing when the
                    // activity connects. In that case no change event would fire.
                    updateButton()

                } catch (_: Exception) {

                    // After a failed get(), mediaController stays null, so later taps on play keep
                    // showing the wait message.
                    statusText.text =
                        "KAPCSOLÓDÁSI HIBA"
                }
            },

            { runnable ->

                runOnUiThread(runnable)
            }
        )
    }

    /**
     * Starts or pauses the stream through the controller. Playback itself happens in the service,
     * which reports back through the listener registered at connection time.
     */
    private fun toggleRadio() {

        val player = mediaController

        if (player == null) {

            statusText.text =
                "KÉRJÜK, VÁRJ..."

            return
        }

        // playWhenReady covers the buffering window, when play was requested but isPlaying is
        // still false. Without it, a second tap during loading would load the item again instead
        // of pausing. After an error or the end, playWhenReady stays true, so a tap loads again.
        if (
            player.isPlaying ||
            player.playWhenReady &&
            player.playbackState == Player.STATE_BUFFERING
        ) {

            player.pause()

        } else {

            // Attaching the metadata to the item makes it available as the controller's
            // mediaMetadata, which showNowPlaying reads.
            val metaData =
                MediaMetadata.Builder()

                    .setTitle(
                        "RENNOTRO_NYH"
                    )

                    .setArtist(
                        "Csak TOP slágerek"
                    )

                    .build()

            val mediaItem =
                MediaItem.Builder()

                    .setUri(streamUrl)

                    .setMediaMetadata(
                        metaData
                    )

                    .build()

            // Every start replaces the item and prepares it again, so each play loads the stream
            // from the beginning instead of resuming a paused position.
            player.setMediaItem(
                mediaItem
            )

            player.prepare()

            player.play()
        }

        // Refreshes the UI immediately. The listener callbacks update it again once the player's
        // state actually changes.
        updateButton()
    }

    /**
     * Shows only two states. Anything other than isPlaying true, including buffering, a stopped
     * player or a missing controller, shows the play glyph and the online text. Called from
     * toggleRadio and from the controller callbacks, which both run on the main thread.
     */
    fun updateButton() {

        val playing =
            mediaController?.isPlaying == true

        playButton.text =
            if (playing) "Ⅱ" else "▶"

        statusText.text =
            if (playing)
                "● ÉLŐ ADÁS"
            else
                "● RENNOTRO_NYH ONLINE"
    }

    /**
     * Falls back to the same fixed title and artist that toggleRadio sets when there is no
     * controller yet or a metadata field is null.
     */
    private fun showNowPlaying() {

        val metadata =
            mediaController?.mediaMetadata

        val title =
            metadata?.title?.toString()
                ?: "RENNOTRO_NYH"

        val artist =
            metadata?.artist?.toString()
                ?: "Csak TOP slágerek"

        AlertDialog.Builder(this)

            .setTitle("MOST ADÁSBAN")

            .setMessage(
                "$title\n$artist"
            )

            .setPositiveButton(
                "BEZÁRÁS",
                null
            )

            .show()
    }

    /**
     * Goes through openLink, so a device with no browser shows the link error instead of crashing.
     */
    private fun openWebsite() {

        openLink(
            "https://www.radio-station.example"
        )
    }

    /**
     * Uses the same error handling as the other links, through openLink.
     */
    private fun openChat() {

        openLink(
            "https://radio-office.example/#/office"
        )
    }

    /**
     * Any failure to start the view intent, such as no installed app handling the URI's scheme, is
     * caught. The message appears in the home screen's status line.
     */
    private fun openLink(url: String) {

        try {

            startActivity(

                Intent(

                    Intent.ACTION_VIEW,

                    Uri.parse(url)
                )
            )

        } catch (_: Exception) {

            statusText.text =
                "A LINK NEM NYITHATÓ MEG"
        }
    }

    /**
     * Converts dp to pixels by multiplying by the screen density and truncating toward zero. At
     * density 2.75, dp(22) is 60.5, which becomes 60, and dp(-8) is exactly -22. At density 1.5,
     * dp(3) is 4.5, which becomes 4.
     */
    private fun dp(value: Int): Int {

        return (

            value *
                    resources.displayMetrics.density
                ).toInt()
    }

    /**
     * Holds display strings only. The time is shown exactly as written and is never compared with
     * the clock.
     */
    private data class ProgramItem(
        val time: String,
        val name: String
    )

    /**
     * On the schedule or contact screen, back clears both flags and returns to the kept homeView.
     * On the home screen, the default handling closes the activity.
     */
    @Deprecated("Deprecated in Android")
    override fun onBackPressed() {

        if (showingSchedule || showingContact) {

            showingSchedule = false
            showingContact = false

            setContentView(homeView)

        } else {

            super.onBackPressed()
        }
    }

    /**
     * releaseFuture cancels a connection that is still pending or releases the controller once
     * connected. This runs before super.onDestroy so the session link does not outlive the
     * activity.
     */
    override fun onDestroy() {

        controllerFuture?.let {

            MediaController.releaseFuture(it)
        }

        super.onDestroy()
    }
}
