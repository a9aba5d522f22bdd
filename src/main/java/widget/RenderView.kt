package widget

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView

/** A view that a player renders video frames into. */
open class RenderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : SurfaceView(context, attrs)
