package online.lanvavex.app.Activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ListView

import androidx.fragment.app.DialogFragment

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign

import online.lanvavex.app.Filters.FiltersCarsAdapter
import online.lanvavex.app.R

/**
 * The map's car filter: one row per car type on the map (brand, model and partner), each with a
 * check box, and "all cars". Every change redraws the map through MapActivity.showCarsWithFilters.
 * Opened from the map's filter button; it only works over MapActivity.
 */
class CarFilterFragment : DialogFragment() {

    private val viewDisposable = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_car_filter, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws ClassCastException when shown over any activity other than MapActivity.
        val mapActivity = requireActivity() as MapActivity
        val list = view.findViewById<ListView>(R.id.car_filter_list)
        val selectAll = view.findViewById<CheckBox>(R.id.car_filter_select_all)

        // A new adapter for each car list: the map's grouped cars (one per type, with its count
        // and check state) and the titles currently shown.
        mapActivity.carFilterUpdates.subscribe {
            // Copies the map's car list and filter set at each emission, so the adapter works on a
            // snapshot until the next update.
            val adapter = FiltersCarsAdapter(
                requireContext(),
                ArrayList(mapActivity.carDataList.values),
                mapActivity,
                mapActivity._CarsFilter.toMutableSet()
            )
            list.adapter = adapter
            viewDisposable += adapter.allSelectedRelay.subscribe { allSelected ->
                selectAll.setOnCheckedChangeListener(null)
                selectAll.isChecked = allSelected
                selectAll.setOnCheckedChangeListener { _, _ -> adapter.toggleSelectAll() }
            }
        }.let { viewDisposable += it }

        view.findViewById<View>(R.id.car_filter_close).setOnClickListener { dismiss() }
    }

    override fun onDestroyView() {
        // clear, not dispose, because the view can be created again for the same fragment. Later
        // additions would be disposed at once if the set were disposed.
        viewDisposable.clear()
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): CarFilterFragment = CarFilterFragment()
    }
}
