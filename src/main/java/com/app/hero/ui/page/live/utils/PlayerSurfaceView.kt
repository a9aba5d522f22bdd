package com.app.hero.ui.page.live.utils

import android.content.Context
import widget.RenderView

/**
 * 播放器 Surface 视图。
 */
class PlayerSurfaceView(
    context: Context,
) : RenderView(context), PlayerSurface
