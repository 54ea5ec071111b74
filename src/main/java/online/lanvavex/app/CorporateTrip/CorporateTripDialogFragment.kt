/*
 * Shows a dialog that lists a personal trip option first, then one row per allowed organization.
 * Tapping a row passes that row's id (null for personal) to the hosting MapActivity's bookCarClick
 * and closes the dialog. The organization list travels in the fragment arguments: newInstance
 * stores it and onCreate reads it back, so the fragment must be created through newInstance before
 * its view is built. The cancel button only closes the dialog.
 */
package online.lanvavex.app.CorporateTrip

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import online.lanvavex.app.Activities.MapActivity
import online.lanvavex.app.LanvaVexApplication
import online.lanvavex.app.DataModels.AllowedOrganization
import online.lanvavex.app.R

class CorporateTripDialogFragment : DialogFragment() {

    private lateinit var allowedOrganizations: List<AllowedOrganization>

    companion object {
        // Shared key that newInstance writes the list under and onCreate reads it from.
        private const val KEY_ALLOWED_ORGANIZATIONS = "allowedOrganizations"

        // The list is copied into an ArrayList because putParcelableArrayList takes one; keeping
        // it in arguments lets it be restored when the system recreates the fragment.
        fun newInstance(allowedOrganizations: List<AllowedOrganization>) =
            CorporateTripDialogFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList(
                        KEY_ALLOWED_ORGANIZATIONS,
                        ArrayList(allowedOrganizations)
                    )
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both non-null assertions throw if the fragment was built without newInstance.
        allowedOrganizations =
            arguments!!.getParcelableArrayList(KEY_ALLOWED_ORGANIZATIONS)!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A transparent window background means only the inflated layout's own drawing shows.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return layoutInflater.inflate(R.layout.dialog_corporate_trip, container, false)!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Personal is always row 0. For example, two organizations give three rows: position 0 is
        // personal, and positions 1 and 2 are the organizations in their given order.
        val data =
            listOf(Item.Personal) + allowedOrganizations.map {
                Item.Corporate(
                    it
                )
            }
        view.findViewById<RecyclerView>(R.id.corporateTripContainer).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = object : RecyclerView.Adapter<Holder>() {

                override fun getItemCount(): Int = data.size

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
                    Holder(
                        layoutInflater.inflate(
                            R.layout.dialog_corporate_trip_row,
                            parent, false
                        )!!
                    )

                override fun onBindViewHolder(holder: Holder, position: Int) {
                    holder.itemView.findViewById<TextView>(R.id.corporateTripRowTitle).apply {
                        text = data[position].name
                        setOnClickListener {
                            // Reads the holder's position at click time rather than the position
                            // captured when the row was bound.
                            val item = data[holder.adapterPosition]
                            val mapActivity = activity as MapActivity

                            // Personal passes a null id; corporate rows pass the organization id.
                            mapActivity.mapActivityKt.bookCarClick(item.id)

                            dismiss()
                        }
                    }
                }
            }
        }
        view.findViewById<TextView>(R.id.corporateTripCancel).setOnClickListener {
            this@CorporateTripDialogFragment.dismiss()
        }
    }

    /**
     * A bare holder, so each bind looks up the title view by id again.
     */
    private class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Only two row kinds exist, and both expose the name and id the adapter reads.
     */
    private sealed class Item {
        abstract val name: String
        abstract val id: String?

        object Personal : Item() {
            override val id: String? = null

            // Resolved through the application instance once, when Personal is first accessed, not
            // per bind.
            override val name: String =
                LanvaVexApplication.instance.getString(R.string.private_trip)
        }

        class Corporate(allowedOrganization: AllowedOrganization) : Item() {
            override val name: String = allowedOrganization.name

            override val id: String = allowedOrganization.id
        }
    }
}
