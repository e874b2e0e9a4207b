package app.talnolor

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import de.talnolor.ui.view.EmptyAdapterView

/** A view that shows its content ([contentLayout], its first child) or, while loading, a progress indicator in its place. */
class LoadingView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var contentLayout: View? = null
    var progressLayout: EmptyAdapterView? = EmptyAdapterView(context, null).also {
        it.visibility = GONE
        addView(it)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        contentLayout = (0 until childCount).map { getChildAt(it) }.firstOrNull { it !== progressLayout }
    }
}
