/*
 * A memberless marker that lets PlaybackSource expose any surface, such as PlayerSurfaceView.
 */
package com.app.hero.ui.page.live.utils

interface PlayerSurface
