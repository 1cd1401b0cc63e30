package app.weather

/**
 * A list adapter whose rows can be moved and swiped away by an ItemTouchHelper.
 */
interface ManageableListAdapter {
    /** Returns false when the move is refused. */
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean

    fun onItemDismiss(position: Int)
}
