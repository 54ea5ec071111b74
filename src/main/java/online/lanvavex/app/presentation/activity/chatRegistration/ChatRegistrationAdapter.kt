/*
 * Shows chat items in a RecyclerView, where each item's ItemType picks the layout and holder, and
 * the item binds itself to that holder with the activity. Assigning items diffs the old list
 * against the new one, sends only the changes to the view, then scrolls the activity to the
 * bottom. On attach, the item at the holder's position gets a hook; on detach, the holder's
 * disposables are cleared.
 */
package online.lanvavex.app.presentation.activity.chatRegistration

import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import kotlin.collections.emptyList
import kotlin.properties.Delegates

import online.lanvavex.app.presentation.activity.chatRegistration.ChatRegistrationActivity.ChatItem
import online.lanvavex.app.presentation.activity.chatRegistration.ChatRegistrationActivity.Holder
import online.lanvavex.app.presentation.activity.chatRegistration.ChatRegistrationActivity.ItemType

class Adapter(
    val activity: ChatRegistrationActivity
) : RecyclerView.Adapter<Holder>() {

    /**
     * The diff has to be dispatched before scrolling, so the new rows exist when scrollToBottom
     * runs.
     */
    var items by Delegates.observable(emptyList<ChatItem>()) { _, old, new ->
        DiffUtil.calculateDiff(DiffCallback(old, new)).dispatchUpdatesTo(this)
        activity.scrollToBottom()
    }

    override fun getItemCount() = items.size

    // The view type is the ordinal of the item's ItemType.
    override fun getItemViewType(position: Int) = items[position].type.ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // Reverses getItemViewType by indexing values() with the ordinal, so both must use the
        // same enum order.
        val type = ItemType.values()[viewType]

        val view = activity.layoutInflater.inflate(type.layout, parent, false)

        return type.newHolder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) =
        items[position].bind(holder, activity)

    override fun onViewAttachedToWindow(holder: Holder) {
        super.onViewAttachedToWindow(holder)

        // adapterPosition can be -1 when the holder has no position, and getOrNull then skips the
        // hook.
        items.getOrNull(holder.adapterPosition)?.onViewAttachedToWindow(holder, activity)
    }

    override fun onViewDetachedFromWindow(holder: Holder) {
        // Clearing before super disposes every subscription added while attached and leaves the
        // holder reusable.
        holder.compositeDisposable.clear()

        super.onViewDetachedFromWindow(holder)
    }
}
