/*
 * Shows the splash layout with a fade-in on its image, then after two seconds opens MainActivity
 * and finishes itself so that back navigation does not return here.
 */
package com.mibelio.uv_light.uv_lamp

import android.content.Intent
import android.os.Bundle
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.mibelio.uv_light.uv_lamp.ui.MainActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashScreen : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)


        val animation: Animation = AnimationUtils.loadAnimation(this@SplashScreen,
                R.anim.fade_in)
        findViewById<ImageView?>(R.id.imageView)?.animation = animation

        // The delay runs in lifecycleScope, so if the activity is destroyed first the coroutine is
        // cancelled and MainActivity is not started.
        lifecycleScope.launch {
            delay(2000)
            startActivity(Intent(this@SplashScreen, MainActivity::class.java))
            finish()
        }
    }

}
