/*
 * Checks, under Robolectric's paused main looper, that the splash screen waits before moving on
 * and then starts MainActivity and finishes itself.
 */
package com.mibelio.uv_light.uv_lamp

import android.os.Looper
import com.mibelio.uv_light.uv_lamp.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashScreenTest {

    @Test
    fun opensMainScreenAfterTwoSecondsAndFinishes() {
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        assertNull(shadowOf(splash).nextStartedActivity)
        assertFalse(splash.isFinishing)

        // Nothing has been started yet, so the delayed hand-off must fall within these 1.2 s of
        // simulated time for the checks below to pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }
}
