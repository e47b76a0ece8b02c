/*
 * Clicks each button of MainActivity and reads the intents it queued through its Robolectric
 * shadow. It checks the three navigation targets, then the chooser that wraps the share intent
 * with its type and text.
 */
package com.mibelio.uv_light.uv_lamp.ui

import android.content.Intent
import android.widget.Button
import com.mibelio.uv_light.uv_lamp.R
import com.mibelio.uv_light.uv_lamp.ui.simulation_light.UVLightSimulationActivity
import com.mibelio.uv_light.uv_lamp.ui.uv_lamp.UvLampActivity
import com.mibelio.uv_light.uv_lamp.ui.uv_simulation.UvSimulationActivity
import com.mibelio.uv_light.uv_lamp.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own freshly set-up activity
     * with an empty queue of started intents.
     */
    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun eachButtonOpensItsScreen() {
        mapOf(
                R.id.btn_uv_lamp to UvLampActivity::class.java,
                R.id.btn_uv_light_simulation to UVLightSimulationActivity::class.java,
                R.id.btn_uv_simulation to UvSimulationActivity::class.java
        ).forEach { (button, screen) ->
            main.findViewById<Button>(button).performClick()
            // nextStartedActivity removes the intent it returns, so each loop pass reads the start
            // caused by its own click.
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun shareSendsRecommendationAndLinkThroughChooser() {
        main.findViewById<Button>(R.id.btn_share).performClick()

        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(Constants.CHOOSE_ONE, chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        // The single-argument getParcelableExtra is deprecated on newer API levels; the chooser
        // carries the original send intent under EXTRA_INTENT.
        @Suppress("DEPRECATION")
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/plain", share.type)
        assertEquals(Constants.RECOMMEND_APPLICATION + Constants.APP_LINK, share.getStringExtra(Intent.EXTRA_TEXT))
    }
}
