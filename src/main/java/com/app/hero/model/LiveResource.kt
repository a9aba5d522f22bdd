package com.app.hero.model

/** Something the live room plays or shows: a sound, an animation, a picture. */
interface LiveResource
