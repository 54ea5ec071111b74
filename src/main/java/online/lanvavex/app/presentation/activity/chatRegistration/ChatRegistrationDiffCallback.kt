/*
 * Compares two ChatItem lists for DiffUtil, pairing items by position and comparing contents with
 * equals.
 */
package online.lanvavex.app.presentation.activity.chatRegistration

import androidx.recyclerview.widget.DiffUtil

import online.lanvavex.app.presentation.activity.chatRegistration.ChatRegistrationActivity.ChatItem

class DiffCallback(
    private val oldValue: List<ChatItem>,
    private val newValue: List<ChatItem>
) : DiffUtil.Callback() {

    override fun getOldListSize() = oldValue.size

    override fun getNewListSize() = newValue.size

    // Items are matched by position only.
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int)
            = oldItemPosition == newItemPosition

    /**
     * Appending one item to three leaves positions 0 to 2 equal, so only an insert at 3 is
     * dispatched.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int)
            = oldValue[oldItemPosition] == newValue[newItemPosition]
}
