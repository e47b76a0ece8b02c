/*
 * Drives a cold start under Robolectric and prints what the user would read. It resolves the
 * package's launcher intent, builds that activity, lets two seconds of simulated main-looper time
 * pass, then builds whatever activity the first one started. Each screen is printed as its class
 * name followed by its visible, non-empty texts.
 */
package com.mibelio.uv_light.uv_lamp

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
import java.time.Duration

/**
 * Starts the app as a launcher would, with Robolectric as its host: not a test, so surefire's
 * default includes skip it. README: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The non-null assertion throws here if the manifest declares no launcher activity for the
        // package.
        val splash = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // If nothing was started within those two seconds, the null intent makes launch throw.
        launch(shadowOf(splash).nextStartedActivity)
    }

    private fun launch(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        println(type.name)
        printTexts(activity.window.decorView)
        return activity
    }

    private fun printTexts(view: View) {
        // Returning on a hidden view also skips its whole subtree, so children of an invisible
        // group are never printed.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("  " + view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
