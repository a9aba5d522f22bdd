package com.app.hero.ui.context

import androidx.appcompat.app.AppCompatActivity

/** Base of the app's screens: an AppCompat activity (the gift animations and dialogs draw on it). */
abstract class BaseActivity : AppCompatActivity()
