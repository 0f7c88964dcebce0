/*
 * The start: Robolectric stands in for the phone and this does Android's part, which Robolectric
 * leaves out. It creates RadioService and registers its binder for bindService, launches
 * MainActivity with the launcher's intent, lets the controller connect, prints the status line and
 * saves the home screen as target/home.png. The stand-in stream server runs meanwhile, so the app
 * can play. Run it with `mvn test -Dtest=Start`.
 */
package hu.rennotro.nyh

import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.media3.session.MediaSessionService
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {

    @Test
    fun start() {

        stubs.StreamServer.start()

        val launch = Launch()
        println(launch.status.text)

        val home = launch.activity.get().window.decorView
        val bitmap = Bitmap.createBitmap(home.width, home.height, Bitmap.Config.ARGB_8888)
        home.draw(Canvas(bitmap))
        File("target/home.png").outputStream().use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }

        launch.close()
    }
}

/**
 * RadioService, bound as Android would bind it (refused when [bind] is false), and MainActivity started by
 * the launcher's intent; it is made visible, which lets the controller connect, unless [connect]
 * is false.
 */
class Launch(bind: Boolean = true, connect: Boolean = true) {

    private val app = RuntimeEnvironment.getApplication()

    val service = Robolectric.buildService(RadioService::class.java).create()

    init {
        val name = ComponentName(app, RadioService::class.java)
        if (bind) {
            shadowOf(app).setComponentNameAndServiceForBindService(
                name,
                service.get().onBind(Intent(MediaSessionService.SERVICE_INTERFACE))
            )
        } else {
            shadowOf(app).declareComponentUnbindable(name)
        }
    }

    val activity = Robolectric.buildActivity(
        MainActivity::class.java,
        app.packageManager.getLaunchIntentForPackage(app.packageName)
    ).create().start().postCreate(null).resume()

    /** The home screen's status line: its first text, under the logo. */
    val status = views().filterIsInstance<TextView>().first()

    init {
        if (connect) activity.visible()
    }

    /** Every view on screen now. */
    fun views(root: View = activity.get().window.decorView): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { group ->
            (0 until group.childCount).flatMap { views(group.getChildAt(it)) }
        } ?: emptyList())

    fun close() {
        if (!activity.get().isDestroyed) activity.destroy()
        service.destroy()
        idle()
    }
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()
