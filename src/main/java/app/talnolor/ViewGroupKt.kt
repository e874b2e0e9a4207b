package app.talnolor

import android.view.View
import android.view.ViewGroup

/**
 * Exposes a [ViewGroup] as a [Sequence] of views contained within this [ViewGroup].
 */
val ViewGroup.children: Sequence<View> get() = Sequence { ViewGroupIterator(this) }
