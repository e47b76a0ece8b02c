/*
 * Shows the UV simulation screen; creating it only runs the superclass setup and inflates
 * activity_uv_simulation, with no state or logic of its own.
 */
package com.mibelio.uv_light.uv_lamp.ui.uv_simulation

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.mibelio.uv_light.uv_lamp.R

class UvSimulationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_uv_simulation)
    }
}
