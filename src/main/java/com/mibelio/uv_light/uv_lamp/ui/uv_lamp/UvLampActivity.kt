/*
 * Runs a full-screen lamp whose background is either a solid colour or a radial gradient. One seek
 * bar drives both the gradient radius and the window brightness, and its position is saved in
 * shared preferences. Buttons reshuffle the bulb colours and step through the background colours,
 * toggle the seek bar, or open a timer dialog. Choosing a duration keeps the screen on and starts
 * CustomCounterDown, which writes hh:mm:ss into tvCounterTimer each second; when it finishes it
 * clears the keep-on flag and shows a toast. height, width, colorCounter, gradientValue and
 * brightnessValue are shared state that the redraw methods read.
 */
package com.mibelio.uv_light.uv_lamp.ui.uv_lamp

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import com.mibelio.uv_light.uv_lamp.R
import com.mibelio.uv_light.uv_lamp.utils.Constants
import java.util.Collections
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min

class UvLampActivity : AppCompatActivity() {

    /**
     * Display size in pixels, filled in onCreate; the shorter side scales the gradient and height
     * sets the toast offsets.
     */
    var height = 0
    var width = 0
    /**
     * Tracks whether the seek bar is shown, so the brightness button can toggle it.
     */
    var isSeekBarVisible: Boolean = false
    /**
     * Index into backGroundColorsArray; changeBackGroundColor advances it and wraps it back to 0
     * after the last of the 12 entries.
     */
    var colorCounter = 0
    /**
     * Holds the running countdown so that a new start or onDestroy can cancel it.
     */
    var countDownTimer: CountDownTimer? = null
    var tvCounterTimer: TextView? = null
    private var sharedPreferences: SharedPreferences? = null

    /**
     * Three gradient stops that sit between white and the background colour; the colour button
     * shuffles their order.
     */
    var bulbColorsArray: Array<String> = arrayOf(
            "#AD3FA6", "#2C59D3", "#C51E77"
    )
    private var backGroundColorsArray: Array<Int> = arrayOf(
            Color.parseColor("#000000"),
            Color.parseColor("#3D0750"),
            Color.parseColor("#3544D8"),
            Color.parseColor("#000000"),
            Color.parseColor("#671083"),
            Color.parseColor("#330A7C"),
            Color.parseColor("#320036"),
            Color.parseColor("#01002e"),
            Color.parseColor("#7B09A1"),
            Color.parseColor("#270015"),
            Color.parseColor("#3e0694"),
            Color.parseColor("#65085e")
    )

    /**
     * Last derived gradient value and brightness numerator, kept so changeBackGroundColor can
     * redraw at the current seek bar level.
     */
    var gradientValue: Int = 1
    var brightnessValue: Int = 1
    var currentTime: Long = System.currentTimeMillis()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_uv_lamp)
        tvCounterTimer = findViewById(R.id.timer_counter)
        sharedPreferences = this.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)
        // Restores the last seek bar position, defaulting to 50 when none was saved.
        val savedProgress = sharedPreferences?.getInt(Constants.SEEK_BAR_VALUE, 50)
        findViewById<SeekBar>(R.id.seek_bar).progress = savedProgress ?: 50
        setGradientColors(savedProgress!!.toFloat())
        // Here brightness divides by 300, and setBrightness clamps the result; for example,
        // progress 50 gives 51 / 300 = 0.17.
        setBrightness(((savedProgress + 1) / 300.0).toFloat())

        val displayMetrics = DisplayMetrics().also { windowManager.defaultDisplay.getMetrics(it) }
        height = displayMetrics.heightPixels
        width = displayMetrics.widthPixels
        // Scales progress by the shorter screen side: progress 50 on a 1080-wide screen gives
        // 54000 / 1046.5 = 51.6, truncated to 51, plus 1 = 52.
        gradientValue = (((savedProgress * min(height, width)) / 1046.5).toInt()) + 1
        brightnessValue = savedProgress + 1

        findViewById<AppCompatImageView>(R.id.btn_color)?.setOnClickListener {
            // asList wraps the array itself, so shuffling the list reorders bulbColorsArray in
            // place and the next gradient uses the new order.
            Collections.shuffle(bulbColorsArray.asList())
            changeBackGroundColor()
        }

        findViewById<AppCompatImageView>(R.id.btn_brightness)?.setOnClickListener {
            if (!isSeekBarVisible) {
                findViewById<SeekBar>(R.id.seek_bar).visibility = View.VISIBLE
                isSeekBarVisible = true
            } else {
                findViewById<SeekBar>(R.id.seek_bar)?.visibility = View.INVISIBLE
                isSeekBarVisible = false
            }
        }
        findViewById<AppCompatImageView>(R.id.btn_timer)?.setOnClickListener {
            currentTime = System.currentTimeMillis()
            displayTimerDialog()
        }
        findViewById<SeekBar>(R.id.seek_bar)?.setOnSeekBarChangeListener(object :
                SeekBar.OnSeekBarChangeListener {
            // Each change recomputes the gradient and brightness, redraws, and saves the raw
            // progress for the next onCreate.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                gradientValue =
                        (((progress * min(height, width)) / 1046.5).toInt()) + 1
                setGradientColors(gradientValue.toFloat()) // based on min of height/width
                brightnessValue = progress + 1
            // For example, progress 50 gives 51 / 400 = 0.1275; setBrightness raises anything
            // below 0.1 to 0.1.
            setBrightness((brightnessValue / 400.0).toFloat())
                sharedPreferences?.edit()?.putInt(Constants.SEEK_BAR_VALUE, progress)?.apply()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

    }

    /**
     * Builds a full-screen dialog with eight duration buttons. Each passes its length in
     * milliseconds to startTimeTicker, which also dismisses the dialog; the largest, 120 * 60 *
     * 1000 = 7,200,000, fits within Int range.
     */
    private fun displayTimerDialog() {
        val dialog = Dialog(this, R.style.full_screen_dialog)
        dialog.setContentView(R.layout.layout_timer_dialog)

        val btn5Minutes = dialog.findViewById<Button>(R.id.btn_5_minutes)
        val btn10Minutes = dialog.findViewById<Button>(R.id.btn_10_minutes)
        val btn15Minutes = dialog.findViewById<Button>(R.id.btn_15_minutes)
        val btn20Minutes = dialog.findViewById<Button>(R.id.btn_20_minutes)
        val btn25Minutes = dialog.findViewById<Button>(R.id.btn_25_minutes)
        val btn30Minutes = dialog.findViewById<Button>(R.id.btn_30_minutes)
        val btn1Hrs = dialog.findViewById<Button>(R.id.btn_1_hr)
        val btn2Hrs = dialog.findViewById<Button>(R.id.btn_2_hrs)
        val closeDialogBtn = dialog.findViewById<Button>(R.id.btn_close_dialog)

        btn5Minutes.setOnClickListener {
            startTimeTicker(dialog, 5 * 60 * 1000)
        }
        btn10Minutes.setOnClickListener {
            startTimeTicker(dialog, 10 * 60 * 1000)
        }
        btn15Minutes.setOnClickListener {
            startTimeTicker(dialog, 15 * 60 * 1000)
        }
        btn20Minutes.setOnClickListener {
            startTimeTicker(dialog, 20 * 60 * 1000)
        }
        btn25Minutes.setOnClickListener {
            startTimeTicker(dialog, 25 * 60 * 1000)
        }
        btn30Minutes.setOnClickListener {
            startTimeTicker(dialog, 30 * 60 * 1000)
        }
        btn1Hrs.setOnClickListener {
            startTimeTicker(dialog, 60 * 60 * 1000)
        }
        btn2Hrs.setOnClickListener {
            startTimeTicker(dialog, 120 * 60 * 1000)
        }
        closeDialogBtn.setOnClickListener {
            dialog.dismiss()
        }

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Sizes the card to 80% of the system display width, for example 864 px on a 1080 px
        // screen, and centres it.
        val width = (Resources.getSystem().displayMetrics.widthPixels * 0.80f).toInt()
        val cardView: CardView = dialog.findViewById(R.id.main_layout)
        (cardView.layoutParams as FrameLayout.LayoutParams).also {
            it.width = width
            it.gravity = Gravity.CENTER
            cardView.layoutParams = it
        }
        val animation: Animation = AnimationUtils.loadAnimation(this,
                R.anim.fade_in)
        cardView.animation = animation
        dialog.show()
    }

    /**
     * Makes the counter text visible before starting, so the first tick writes to a shown view.
     */
    private fun startTimeTicker(dialog: Dialog, time: Int) {
        tvCounterTimer?.visibility = View.VISIBLE
        startTimer(time)
        dialog.dismiss()
    }

    private fun changeBackGroundColor() {
        // Cycles through 0..11; for example, from 11 it increments to 12, which equals the size,
        // and resets to 0.
        colorCounter++
        if (colorCounter == backGroundColorsArray.size) {
            colorCounter = 0
        }
        setGradientColors(gradientValue.toFloat()) // based on min of height/width
        setBrightness((brightnessValue / 400.0).toFloat())
    }

    private fun setBrightness(floatingValue: Float) {
        // Reassigning window.attributes afterwards is what applies the new value; changing the
        // returned object alone does not update the window.
        val layoutParams = window.attributes
        layoutParams.screenBrightness = min(max(floatingValue, 0.1f), 1.0f) //returns brightness range of [0.1, 1]
        window.attributes = layoutParams
    }

    private fun setGradientColors(floatingValues: Float) {
        // The radius is 4 × the input, in pixels. Inputs up to 2.5 give a radius of at most 10 and
        // a plain fill: gradientValue 1 gives radius 4 and a solid colour, while gradientValue 52
        // gives radius 208.
        val radius = ((20.0 * (floatingValues / 5.00))).toFloat()
        val mainLayout: View = findViewById(R.id.main)
        if (radius <= 10) {
            mainLayout.setBackgroundColor(backGroundColorsArray[colorCounter])
        } else {
            // Five stops run from white at the centre through the three bulb colours out to the
            // current background colour.
            val gradient = GradientDrawable(
                    GradientDrawable.Orientation.TL_BR, intArrayOf(Color.WHITE,
                                                                   Color.parseColor(bulbColorsArray[0]),
                                                                   Color.parseColor(bulbColorsArray[1]),
                                                                   Color.parseColor(bulbColorsArray[2]),
                                                                   backGroundColorsArray[colorCounter]
            )
            )
            gradient.gradientType = GradientDrawable.RADIAL_GRADIENT
            gradient.gradientRadius = radius
            // Places the centre slightly left of and above the view's middle, given as fractions
            // of its size.
            gradient.setGradientCenter(0.46f, 0.40f)

            mainLayout.background = gradient
        }
    }

    /**
     * flag picks the placement: 0 is bottom with offset height/5, 1 is top with offset height/11,
     * and 2 is centre raised 30 px; any other value keeps the toast's default gravity.
     */
    private fun showToast(message: String, duration: Int, flag: Int) {
        val layout = layoutInflater.inflate(
                R.layout.custom_toast,
                findViewById<ViewGroup>(R.id.custom_toast_container)
        )
        val toastMessage = layout.findViewById<TextView>(R.id.toast_text)
        toastMessage.text = message

        with(Toast(this)) {
            when (flag) {
                0 -> setGravity(Gravity.BOTTOM, 0, height / 5)
                1 -> setGravity(Gravity.TOP, 0, height / 11)
                2 -> setGravity(Gravity.CENTER, 0, -30)
            }
            setDuration(duration)
            view = layout
            show()
        }

    }


    /**
     * Counts down at the given interval; startTimer creates it with 1000 ms ticks.
     */
    inner class CustomCounterDown(millisInFuture: Long, countDownInterval: Long)
        : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinishes: Long) {

            // Hours are not wrapped, while minutes and seconds take remainders; for example,
            // 5,430,000 ms gives 1 h, 90 % 60 = 30 min and 5430 % 60 = 30 s, shown as 01:30:30.
            val timeLeftFormatted: String = String.format(
                    Locale.getDefault(),
                    "%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(millisUntilFinishes),
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinishes) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinishes) % TimeUnit.MINUTES.toSeconds(1)
            )

            tvCounterTimer?.text = timeLeftFormatted
        }

        /**
         * Ends the keep-screen-on period begun in startTimer, hides the counter and shows the
         * toast at the top.
         */
        override fun onFinish() {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            tvCounterTimer?.visibility = View.GONE

            showToast(getString(R.string.toast_screen_disabled), Toast.LENGTH_LONG, 1)
        }
    }


    /**
     * Keeps the screen awake for the countdown; cancelling first means only the newest timer runs
     * when a second duration is picked.
     */
    private fun startTimer(counterDownTime: Int) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        countDownTimer?.cancel()

        countDownTimer = CustomCounterDown(counterDownTime.toLong(), 1000)
        countDownTimer?.start()
    }

    /**
     * Cancels any running timer so it stops ticking once the activity is destroyed.
     */
    override fun onDestroy() {
        countDownTimer?.cancel()
        super.onDestroy()
    }

    /**
     * Simulates a tap on the timer button, which refreshes currentTime and opens the timer dialog.
     */
    fun changeTime(view: View) {
        if (findViewById<AppCompatImageView?>(R.id.btn_timer) != null) {
            findViewById<AppCompatImageView?>(R.id.btn_timer)?.callOnClick()
        }
    }
}
