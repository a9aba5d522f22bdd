package com.app.hero.model

/** A short text shown to the user (a refusal, a notice). */
data class TipMessage(val text: String, val title: String? = null)
