package blo.ckm.akermn96

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start command of the README: starts the manifest's launcher activity as Android would, lets
 * its loading screen run to the end and prints the screen that it lands on with its visible texts.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val loading = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val screen = launch(finishLoading(loading))
        println("Screen: " + screen.javaClass.simpleName)
        visibleTexts(screen.window.decorView).forEach { println("  " + it) }
    }
}

@Suppress("UNCHECKED_CAST")
fun launch(intent: Intent): Activity =
    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

/** Lets the loading screen's bar run to 100 and returns the intent of the screen that it opened. */
fun finishLoading(loading: Activity): Intent {
    val deadline = System.currentTimeMillis() + 10_000
    while (!loading.isFinishing && System.currentTimeMillis() < deadline) {
        Thread.sleep(30)
        shadowOf(Looper.getMainLooper()).idle()
    }
    return shadowOf(loading).nextStartedActivity
}

fun visibleTexts(view: View): List<String> = when {
    !view.isShown -> listOf()
    view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
    view is TextView -> listOf(view.text.toString())
    else -> listOf()
}
