/*
 * Groups fixed strings for sharing the app and for naming preferences and their keys.
 */
package com.mibelio.uv_light.uv_lamp.utils

object Constants {

    /**
     * Each const val is inlined at every use at compile time.
     */
    const val APP_LINK = "https://play.google.com/store/apps/details?id=com.mibelio.uv_light.uv_lamp"
    const val RECOMMEND_APPLICATION = "Let me recommend you this application\n"
    const val CHOOSE_ONE = "Share"

    const val PREFS_NAME = "PREFS_NAME"
    const val SEEK_BAR_VALUE = "SEEK_BAR_VALUE"
    const val NEW_PROGRESS = "newProgress"
}
