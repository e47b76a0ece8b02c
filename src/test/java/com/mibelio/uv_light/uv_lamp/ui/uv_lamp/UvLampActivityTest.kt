/*
 * Drives the UV lamp screen under Robolectric, checking the radial glow drawn on the main view,
 * window brightness and the keep-screen-on flag against the brightness slider, colour button and
 * timer dialog. The slider value is persisted under SEEK_BAR_VALUE and read back on opening. The
 * timer is driven by advancing the paused main looper and is read from the countdown text. Toasts
 * and dialogs are inspected through Robolectric's ShadowToast and ShadowDialog.
 */
package com.mibelio.uv_light.uv_lamp.ui.uv_lamp

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView
import com.mibelio.uv_light.uv_lamp.R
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UvLampActivityTest {

    private val prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)

    private fun open() = Robolectric.buildActivity(UvLampActivity::class.java).setup().get()

    private fun UvLampActivity.background() = findViewById<View>(R.id.main).background

    private fun UvLampActivity.brightness() = window.attributes.screenBrightness

    private fun UvLampActivity.keepsScreenOn() =
            window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** The countdown reads HH:MM:SS; the last digit depends on how far the clock moved. */
    private fun assertCountdown(start: String, counter: TextView) =
            assertTrue(counter.text.toString(), Regex(start + "\\d").matches(counter.text))

    @Test
    fun opensWithGlowAndBrightnessFromSavedSliderValue() {
        val lamp = open()
        // With nothing saved, the glow radius opens at 200 and brightness at 51 / 300.
        assertEquals(200f, (lamp.background() as GradientDrawable).gradientRadius)
        assertEquals(51 / 300f, lamp.brightness(), 1e-6f)

        // A saved value of 2 instead gives a flat black background and a brightness of 0.1.
        prefs.edit().putInt(Constants.SEEK_BAR_VALUE, 2).commit()
        val dim = open()
        assertEquals(Color.BLACK, (dim.background() as ColorDrawable).color)
        assertEquals(0.1f, dim.brightness())
    }

    @Test
    fun brightnessButtonTogglesSliderThatRedrawsGlowSetsBrightnessAndSaves() {
        val lamp = open()
        val seekBar = lamp.findViewById<SeekBar>(R.id.seek_bar)
        assertEquals(View.INVISIBLE, seekBar.visibility)
        lamp.findViewById<View>(R.id.btn_brightness).performClick()
        assertEquals(View.VISIBLE, seekBar.visibility)

        seekBar.progress = 200
        // Mirrors the radius rule: for a shorter side of 1046 px, 200 * 1046 / 1046.5 is 199.9,
        // truncated to 199, plus one is 200, so the radius would be 800.
        val gradientValue = (200 * minOf(lamp.height, lamp.width) / 1046.5).toInt() + 1
        assertEquals(gradientValue * 4f, (lamp.background() as GradientDrawable).gradientRadius)
        // Brightness here is progress plus one over 400, so 200 gives 201 / 400. The value is
        // saved as soon as progress changes, with no release event sent.
        assertEquals(201 / 400f, lamp.brightness())
        assertEquals(200, prefs.getInt(Constants.SEEK_BAR_VALUE, -1))
        seekBar.progress = seekBar.max
        // At the slider's max the brightness reaches exactly 1.
        assertEquals(1f, lamp.brightness())

        lamp.findViewById<View>(R.id.btn_brightness).performClick()
        assertEquals(View.INVISIBLE, seekBar.visibility)
    }

    @Test
    fun colourButtonShufflesBulbColoursAndStepsBackgroundRound() {
        val lamp = open()
        val bulbs = lamp.bulbColorsArray.sorted()
        val colour = lamp.findViewById<View>(R.id.btn_color)

        colour.performClick()
        // The first colour click ends the gradient on #3D0750 and sets brightness to 51 / 400.
        assertEquals(Color.parseColor("#3D0750"), (lamp.background() as GradientDrawable).colors!!.last())
        assertEquals(51 / 400f, lamp.brightness())
        // Sorting both lists shows the click reordered the bulb colours without adding or dropping
        // any.
        assertEquals(bulbs, lamp.bulbColorsArray.sorted())
        // Twelve clicks in all bring the gradient's last colour round to black.
        repeat(11) { colour.performClick() }
        assertEquals(Color.BLACK, (lamp.background() as GradientDrawable).colors!!.last())
    }

    @Test
    fun timerChoiceCountsDownWithScreenKeptOnThenHidesAndToasts() {
        val lamp = open()
        val counter = lamp.findViewById<TextView>(R.id.timer_counter)
        assertEquals(View.GONE, counter.visibility)
        lamp.findViewById<View>(R.id.btn_timer).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val card = dialog.findViewById<View>(R.id.main_layout)
        // The dialog's card is sized to 80% of the screen width, truncated to whole pixels.
        assertEquals((Resources.getSystem().displayMetrics.widthPixels * 0.80f).toInt(), card.layoutParams.width)

        dialog.findViewById<Button>(R.id.btn_1_hr).performClick()
        // Running what is already due lets the dialog close and the counter appear before the
        // checks.
        idle(0)
        assertFalse(dialog.isShowing)
        assertEquals(View.VISIBLE, counter.visibility)
        assertCountdown("00:59:5", counter)
        assertTrue(lamp.keepsScreenOn())
        // Fifty minutes later, the one-hour countdown reads 00:09:5 followed by one more digit.
        idle(3_000_000)
        assertCountdown("00:09:5", counter)

        // Idling well past the hour ends the countdown: the counter hides, the keep-screen-on flag
        // is cleared and a custom-layout toast shows toast_screen_disabled.
        idle(3_600_000)
        assertEquals(View.GONE, counter.visibility)
        assertFalse(lamp.keepsScreenOn())
        val toast = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.toast_text)
        assertEquals(lamp.getString(R.string.toast_screen_disabled), toast.text)
    }

    @Test
    fun tapOnCountdownReopensDialogWhoseNewChoiceReplacesTimeAndCloseDismisses() {
        val lamp = open()
        lamp.findViewById<View>(R.id.btn_timer).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_1_hr).performClick()
        val counter = lamp.findViewById<TextView>(R.id.timer_counter)

        counter.performClick()
        val again: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(again.isShowing)
        // Picking five minutes replaces the running hour, so one second later the counter reads
        // 00:04:5 followed by one more digit.
        again.findViewById<Button>(R.id.btn_5_minutes).performClick()
        idle(1_000)
        assertCountdown("00:04:5", counter)

        counter.performClick()
        val closing = ShadowDialog.getLatestDialog()
        // Closing dismisses the dialog without touching the running five-minute countdown, which
        // still hides the counter when it runs out.
        closing.findViewById<Button>(R.id.btn_close_dialog).performClick()
        assertFalse(closing.isShowing)
        idle(300_000)
        assertEquals(View.GONE, counter.visibility)
    }
}
