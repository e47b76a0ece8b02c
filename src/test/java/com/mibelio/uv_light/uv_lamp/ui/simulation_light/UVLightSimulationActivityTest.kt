/*
 * Exercises the UV light simulation screen through real touch events, view clicks and
 * Robolectric's paused main looper. State is read from visibilities, the lamp ImageView's source
 * resource id, window brightness and saved preferences. Timing checks advance simulated time with
 * idle, so blink periods and the slider's hide delay are pinned to the millisecond. Each test
 * starts its own activity, and preferences begin empty unless a test writes them first.
 */
package com.mibelio.uv_light.uv_lamp.ui.simulation_light

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import com.mibelio.uv_light.uv_lamp.R
import com.mibelio.uv_light.uv_lamp.ui.uv_simulation.UvSimulationActivity
import com.mibelio.uv_light.uv_lamp.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UVLightSimulationActivityTest {

    /**
     * Opened under Constants.PREFS_NAME, so values written here are the ones the activity reads,
     * and its saves can be checked here.
     */
    private val prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)

    private fun open() = Robolectric.buildActivity(UVLightSimulationActivity::class.java).setup().get()

    private fun UVLightSimulationActivity.view(id: Int) = findViewById<View>(id)

    /**
     * The shadow records which resource id the drawable was created from, which is how every test
     * tells the lamp images apart.
     */
    private fun UVLightSimulationActivity.lamp() =
            shadowOf((view(R.id.imageChangeroff) as ImageView).drawable).createdFromResId

    /** A whole tap, press and release, through the window onto the screen's background. */
    private fun UVLightSimulationActivity.tap() {
        // Both events share one timestamp, and the point (5, 5) lies near the top-left corner of
        // the window.
        val now = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5f, 5f, 0))
        }
    }

    /**
     * The tap-to-start hint being gone is the only signal these tests use for the lamp being on.
     */
    private fun UVLightSimulationActivity.isOn() = view(R.id.tvTapToStart).visibility == View.GONE

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun tapLightsLampAtSavedOpacityAndTapOrBackTurnsItOffThenBackLeaves() {
        // commit writes synchronously, so the activity created next already sees 51; the expected
        // alpha of 0.2 matches 51 / 255.
        prefs.edit().putInt(Constants.NEW_PROGRESS, 51).commit()
        val simulation = open()
        simulation.tap()
        assertTrue(simulation.isOn())
        assertEquals(1f, simulation.window.attributes.screenBrightness)
        assertEquals(R.drawable.ic_on_image, simulation.lamp())
        assertEquals(View.VISIBLE, simulation.view(R.id.opacityView).visibility)
        assertEquals(0.2f, simulation.view(R.id.opacityView).alpha)
        assertEquals(View.INVISIBLE, simulation.view(R.id.bottomLayout).visibility)

        simulation.tap()
        assertFalse(simulation.isOn())
        assertEquals(R.drawable.ic_off_image, simulation.lamp())
        assertEquals(View.GONE, simulation.view(R.id.opacityView).visibility)

        // Back while the lamp is on only turns it off; a second back with the lamp off is what
        // finishes the screen.
        simulation.tap()
        simulation.onBackPressed()
        assertFalse(simulation.isOn())
        assertFalse(simulation.isFinishing)
        simulation.tap()
        assertTrue(simulation.isOn())
        simulation.onBackPressed()
        simulation.onBackPressed()
        assertTrue(simulation.isFinishing)
    }

    @Test
    fun filterShowsSliderAtSavedOpacityThatSetsOverlayAndIsSavedOnRelease() {
        val simulation = open()
        val seek = simulation.findViewById<SeekBar>(R.id.seek)
        assertEquals(View.GONE, seek.visibility)
        simulation.view(R.id.card_time).performClick()
        assertTrue(simulation.isOn())
        assertEquals(View.VISIBLE, seek.visibility)
        // With nothing saved, the slider opens at 100.
        assertEquals(100, seek.progress)

        seek.progress = 51
        assertEquals(0.2f, simulation.view(R.id.opacityView).alpha)
        simulation.onStopTrackingTouch(seek)
        assertEquals(51, prefs.getInt(Constants.NEW_PROGRESS, -1))
        // The slider hides exactly 1000 ms after release: it is still shown at 999 ms and gone one
        // millisecond later.
        idle(999)
        assertEquals(View.VISIBLE, seek.visibility)
        idle(1)
        assertEquals(View.GONE, seek.visibility)
    }

    @Test
    fun halfBlinkingAlternatesTopAndBottomUntilLampGoesOffOrScreenCloses() {
        val controller = Robolectric.buildActivity(UVLightSimulationActivity::class.java).setup()
        val simulation = controller.get()
        simulation.view(R.id.card_brightness).performClick()
        assertTrue(simulation.isOn())
        assertEquals(View.VISIBLE, simulation.view(R.id.imgchngr).visibility)
        assertEquals(R.drawable.ic_top_lights, simulation.lamp())
        idle(700)
        assertEquals(R.drawable.ic_bottom_lights, simulation.lamp())
        idle(700)
        assertEquals(R.drawable.ic_top_lights, simulation.lamp())

        // Waiting two full 700 ms periods after the tap shows that blinking stopped with the lamp
        // off rather than resting on a lit frame.
        simulation.tap()
        idle(1400)
        assertEquals(R.drawable.ic_off_image, simulation.lamp())
        assertEquals(View.GONE, simulation.view(R.id.imgchngr).visibility)

        simulation.view(R.id.card_brightness).performClick()
        val shown = simulation.lamp()
        // Destroying the activity must drop the pending blink, so the image shown at that moment
        // stays unchanged after another period.
        controller.destroy()
        idle(700)
        assertEquals(shown, simulation.lamp())
    }

    @Test
    fun threePartBlinkingStepsRowsAndReplacesHalfBlinking() {
        val simulation = open()
        simulation.view(R.id.card_brightness).performClick()
        simulation.view(R.id.card_bg).performClick()
        val rows = listOf(R.drawable.ic_top_row_lights, R.drawable.ic_middle_row_lights,
                R.drawable.ic_bottom_row_lights, R.drawable.ic_top_row_lights)
        // Rows advance every 500 ms and wrap from bottom back to top.
        rows.forEachIndexed { step, row ->
            if (step > 0) idle(500)
            assertEquals(row, simulation.lamp())
        }
        // At 1700 ms the next row step is still 300 ms away, while a still-running 700 ms
        // half-blink swap would have fired at 1400 ms. Seeing the top row here shows that half
        // blinking was replaced.
        idle(200)
        assertEquals(R.drawable.ic_top_row_lights, simulation.lamp())
    }

    @Test
    fun uvSimulationScreenShowsItsLayout() {
        val screen = Robolectric.buildActivity(UvSimulationActivity::class.java).setup().get()
        val content = screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        // Only checks that the first child of the inflated root is an ImageView.
        assertTrue(content.getChildAt(0) is ImageView)
    }
}
