package app.weather

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * The saved locations as a list. With the argument edit_mode 1 the rows show their drag handles
 * and rename buttons, and rows can be dragged to a new place. The host activity gets the row
 * clicks.
 */
class ManageLocationsFragment : Fragment(), ItemDragStartListener {

    private var itemTouchHelper: ItemTouchHelper? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val editMode = arguments?.getInt("edit_mode", 0) == 1
        val list = RecyclerView(inflater.context)
        list.layoutManager = LinearLayoutManager(inflater.context)

        // Rows move only by their drag handle, and only in edit mode.
        val callback = object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
            override fun isLongPressDragEnabled(): Boolean = false

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean = (recyclerView.adapter as LocationsAdapter).onItemMove(viewHolder.adapterPosition, target.adapterPosition)

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                (list.adapter as LocationsAdapter).onItemDismiss(viewHolder.adapterPosition)
            }
        }
        itemTouchHelper = ItemTouchHelper(callback)
        if (editMode) {
            itemTouchHelper?.attachToRecyclerView(list)
        }
        return list
    }

    /** The rows are read from the saved locations each time the list shows, so an added one appears. */
    override fun onResume() {
        super.onResume()
        (view as RecyclerView).adapter = LocationsAdapter(
            requireActivity(),
            arguments?.getInt("edit_mode", 0) == 1,
            this,
            requireActivity() as LocationRowHolders.LocationItemClickListener
        )
    }

    override fun onStartDrag(holder: RecyclerView.ViewHolder) {
        itemTouchHelper?.startDrag(holder)
    }
}
