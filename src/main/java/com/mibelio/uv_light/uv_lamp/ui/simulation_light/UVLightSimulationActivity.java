/*
 * Simulates a UV lamp on the screen: touching the anchor view toggles between an on state (full
 * window brightness, on image, translucent overlay) and an off state. The parity of screenTouch is
 * the on/off flag, odd meaning on; each change of state increments it, and manageScreen applies
 * the views for the new parity. The public View-taking methods first switch the lamp on if it is
 * off, then either show the opacity slider or start one of two Handler loops that cycle light
 * images. Overlay opacity is stored in shared preferences under Constants.NEW_PROGRESS and cached
 * in savedProgress.
 */
package com.mibelio.uv_light.uv_lamp.ui.simulation_light;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.mibelio.uv_light.uv_lamp.R;
import com.mibelio.uv_light.uv_lamp.utils.Constants;

public class UVLightSimulationActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    SeekBar seek;
    public SharedPreferences.Editor sharedPrefEditor;
    public SharedPreferences sharedPreferences;
    int sliderProgress;
    RelativeLayout anchorPoint;
    /**
     * Built with the no-argument constructor on the thread that creates the activity; both blink
     * runnables post here, so removeCallbacks on this handler is what stops a loop.
     */
    Handler handler = new Handler();
    View viewOffImageLayer;
    AppCompatImageView imageChangerOff;
    /**
     * Only the parity is read, always by comparing % 2 with 0, so the sign after an overflow does
     * not change the meaning.
     */
    int screenTouch = 0;
    LinearLayout bottomLinearLayout;
    AppCompatTextView tvTapToStart;
    AppCompatImageView imageChanger;
    AppCompatImageView opacityView;
    /**
     * Next frame of the two-part loop: 1 shows top lights, 2 bottom lights. It is not reset when
     * the loop stops, so a restart resumes from the frame after the last one shown.
     */
    int halfBlinkingStep = 1;
    int threePartBlinkingStep = 1;
    /**
     * Overlay opacity value; alpha is value / 255, so the default 100 gives about 0.39.
     */
    int savedProgress;

    ConstraintLayout cardBrightness;
    ConstraintLayout cardTopBottom;
    ConstraintLayout cardTopMiddleBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_uv_simulation_copy);
        // Restore preferences

        sharedPreferences = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        // Falls back to 100 when nothing has been stored yet.
        savedProgress = sharedPreferences.getInt(Constants.NEW_PROGRESS, 100);

        anchorPoint = findViewById(R.id.anchorPoint);
        imageChangerOff = findViewById(R.id.imageChangeroff);
        imageChanger = findViewById(R.id.imgchngr);
        tvTapToStart = findViewById(R.id.tvTapToStart);
        bottomLinearLayout = findViewById(R.id.bottomLayout);
        opacityView = findViewById(R.id.opacityView);
        cardBrightness = findViewById(R.id.card_time);
        cardTopBottom = findViewById(R.id.card_brightness);
        cardTopMiddleBottom = findViewById(R.id.card_bg);
        viewOffImageLayer = findViewById(R.id.view_off_image_layer);
        seek = findViewById(R.id.seek);
        // The overlay stays hidden until the lamp is switched on.
        opacityView.setVisibility(View.GONE);

        anchorPoint.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Incremented before manageScreen so the new parity picks the state; returning
                // false leaves the event unconsumed.
                screenTouch++;
                manageScreen();
                return false;
            }
        });
        seek.setVisibility(View.GONE);
    }

    private void manageScreen() {
        if (screenTouch % 2 != 0) {
            WindowManager.LayoutParams layout = getWindow().getAttributes();
            // 1.0 requests full brightness for this window only.
            layout.screenBrightness = 1.00F;
            getWindow().setAttributes(layout);
            tvTapToStart.setVisibility(View.GONE);
            bottomLinearLayout.setVisibility(View.INVISIBLE);
            imageChangerOff.setImageResource(R.drawable.ic_on_image);
            opacityView.setVisibility(View.VISIBLE);
            // For example a stored 255 gives alpha 1.0, a fully opaque overlay.
            opacityView.setAlpha(savedProgress / 255.0f);
        } else {
            imageChanger.setVisibility(View.GONE);
            // Both loops are cancelled so no pending frame replaces the off image after switching
            // off.
            handler.removeCallbacks(threePartBlinkingRunnable);
            handler.removeCallbacks(halfBlinkingRunnable);
            tvTapToStart.setVisibility(View.VISIBLE);
            bottomLinearLayout.setVisibility(View.VISIBLE);
            imageChangerOff.setImageResource(R.drawable.ic_off_image);
            opacityView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Live preview while dragging, using the same progress / 255 mapping as manageScreen.
        opacityView.setAlpha(progress / 255.0f);
        sliderProgress = progress;

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The value is stored only when the drag ends; apply writes asynchronously.
        sharedPrefEditor = sharedPreferences.edit();
        sharedPrefEditor.putInt(Constants.NEW_PROGRESS, sliderProgress);
        sharedPrefEditor.apply();
        // Uses a new Handler, not the field, so removeCallbacks on the field never cancels this
        // hide.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                seek.setVisibility(View.GONE);
            }
        }, 1000);
        // Re-read so the next switch-on uses the value just stored.
        savedProgress = sharedPreferences.getInt(Constants.NEW_PROGRESS, 100);
    }


    public void setFilter(View view) {
        // Switches the lamp on first if it is currently off.
        if (screenTouch % 2 == 0) {
            screenTouch++;
            manageScreen();
        }
        // On the first call no listener is attached yet, so this setProgress does not reach
        // onProgressChanged.
        seek.setProgress(sharedPreferences.getInt(Constants.NEW_PROGRESS, 100));
        seek.setOnSeekBarChangeListener(this);
        seek.setVisibility(View.VISIBLE);

    }

    public void halfBlinking(View view) {
        if (screenTouch % 2 == 0) {
            screenTouch++;
            manageScreen();
        }
        imageChanger.setVisibility(View.VISIBLE);
        imageChanger.setImageResource(R.drawable.ic_off_image);
        // Stop any running blink loop before starting this one
        handler.removeCallbacks(threePartBlinkingRunnable);
        handler.removeCallbacks(halfBlinkingRunnable);
        // Shows the first frame now; the runnable then reposts itself.
        halfBlinkingRunnable.run();
    }


    public void threePartBlinking(View view) {
        if (screenTouch % 2 == 0) {
            screenTouch++;
            manageScreen();
        }
        imageChanger.setVisibility(View.VISIBLE);
        imageChanger.setImageResource(R.drawable.ic_off_image);
        // Stop any running blink loop before starting this one
        handler.removeCallbacks(threePartBlinkingRunnable);
        handler.removeCallbacks(halfBlinkingRunnable);
        threePartBlinkingRunnable.run();
    }

    @Override
    public void onBackPressed() {
        // The prompt is gone only while the lamp is on, so back switches the lamp off instead of
        // leaving.
        if (tvTapToStart.getVisibility() == View.GONE) {
            imageChanger.setVisibility(View.GONE);
            handler.removeCallbacks(threePartBlinkingRunnable);
            handler.removeCallbacks(halfBlinkingRunnable);
            tvTapToStart.setVisibility(View.VISIBLE);
            bottomLinearLayout.setVisibility(View.VISIBLE);
            imageChangerOff.setImageResource(R.drawable.ic_off_image);
            opacityView.setVisibility(View.GONE);
            // Mirrors manageScreen's off branch without calling it; the increment makes the parity
            // even again to match.
            screenTouch++;
        } else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Drops pending frames so neither loop keeps posting after the activity is destroyed.
        handler.removeCallbacks(threePartBlinkingRunnable);
        handler.removeCallbacks(halfBlinkingRunnable);
        super.onDestroy();
    }

    private Runnable halfBlinkingRunnable = new Runnable() {

        @Override
        public void run() {
            if (halfBlinkingStep == 1) {
                imageChangerOff.setImageResource(R.drawable.ic_top_lights);
                halfBlinkingStep = 2;
            } else if (halfBlinkingStep == 2) {
                imageChangerOff.setImageResource(R.drawable.ic_bottom_lights);
                halfBlinkingStep = 1;
            } else {
                halfBlinkingStep = 0;
            }
            // Reposts itself until removed, so frames alternate every 700 ms, a full top-bottom
            // cycle taking 1.4 s.
            handler.postDelayed(this, 700);
        }
    };

    private Runnable threePartBlinkingRunnable = new Runnable() {

        @Override
        public void run() {
            if (threePartBlinkingStep == 1) {
                imageChangerOff.setImageResource(R.drawable.ic_top_row_lights);
                threePartBlinkingStep = 2;
            } else if (threePartBlinkingStep == 2) {
                imageChangerOff.setImageResource(R.drawable.ic_middle_row_lights);
                threePartBlinkingStep = 3;
            } else if (threePartBlinkingStep == 3) {
                imageChangerOff.setImageResource(R.drawable.ic_bottom_row_lights);
                threePartBlinkingStep = 1; // Last one.
            } else {
                threePartBlinkingStep = 0;
            }
            // 500 ms per row, so one top, middle, bottom cycle takes 1.5 s.
            handler.postDelayed(this, 500);
        }
    };

}
