/*
 * Supplies a touch listener that passes the anchor and dismiss views to GestureHelper.onTouchUp
 * with the callback on each ACTION_UP. Every event is then forwarded to the listener the dismiss
 * view had at construction. Both views are held weakly, so once either is collected, ACTION_UP
 * events are no longer reported.
 */
package app.weather

import android.view.MotionEvent
import android.view.View
import java.lang.ref.WeakReference

object ViewTouchHelper {
    const val FLAGS = 0

    class DismissOnTouchListener(
        private val callback: ViewModel2,
        anchor: View,
        dismiss: View
    ) : View.OnTouchListener {

        private val dismissView = WeakReference(dismiss)
        private val anchorView = WeakReference(anchor)
        /**
         * Read once at construction, so the dismiss view's earlier listener keeps receiving events
         * through this one.
         */
        private val delegate = dismiss.onTouchListener
        private var consumed = true

        val isActive: Boolean
            get() = consumed

        override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
            val anchor = anchorView.get()
            val dismiss = dismissView.get()
            if (anchor != null && dismiss != null && motionEvent.action == MotionEvent.ACTION_UP) {
                GestureHelper.onTouchUp(callback, anchor, dismiss)
            }
            // Without an earlier listener this returns false, leaving the event unconsumed.
            return delegate != null && delegate.onTouch(view, motionEvent)
        }
    }
}
