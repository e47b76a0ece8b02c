/*
 * Serves as a launcher screen of four buttons: three each start a different activity by explicit
 * intent, and the fourth builds a plain-text send intent and hands it to the system chooser. All
 * wiring happens once in onCreate, after setContentView, so every id looked up here must exist in
 * activity_main.
 */
package com.mibelio.uv_light.uv_lamp.ui

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.mibelio.uv_light.uv_lamp.R
import com.mibelio.uv_light.uv_lamp.ui.simulation_light.UVLightSimulationActivity
import com.mibelio.uv_light.uv_lamp.ui.uv_lamp.UvLampActivity
import com.mibelio.uv_light.uv_lamp.ui.uv_simulation.UvSimulationActivity
import com.mibelio.uv_light.uv_lamp.utils.Constants

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        findViewById<Button>(R.id.btn_uv_lamp).setOnClickListener {
            startActivity(Intent(this, UvLampActivity::class.java))
        }
        findViewById<Button>(R.id.btn_uv_light_simulation).setOnClickListener {
            startActivity(Intent(this, UVLightSimulationActivity::class.java))
        }
        findViewById<Button>(R.id.btn_uv_simulation).setOnClickListener {
            startActivity(Intent(this, UvSimulationActivity::class.java))
        }
        findViewById<Button>(R.id.btn_share).setOnClickListener {
            // The shared text is the two constants joined with nothing added between them, and
            // createChooser makes the picker appear even when the user has set a default app for
            // sending text.
            val share = Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, Constants.RECOMMEND_APPLICATION + Constants.APP_LINK)
            startActivity(Intent.createChooser(share, Constants.CHOOSE_ONE))
        }
    }
}
