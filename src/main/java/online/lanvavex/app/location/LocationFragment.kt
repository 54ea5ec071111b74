/*
 * Shows a full-screen, undimmed dialog that lists countries and their locations for the user to
 * pick a server region. Moxy injects the presenter through provideLocationPresenter. The presenter
 * then calls initListRegion, which builds mCurrentList and an adapter whose click handler maps a
 * row back to a location. Picking a location stores its URL and id globally. It then either
 * restarts through LoadingActivity (isAuth) or calls the delegate and dismisses.
 */
package online.lanvavex.app.location

import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter

import online.lanvavex.app.Activities.LanvaVexMvpAppCompatDialogFragment
import online.lanvavex.app.Activities.LoadingActivity
import online.lanvavex.app.Constants
import online.lanvavex.app.DataModels.Country
import online.lanvavex.app.Preferences
import online.lanvavex.app.R
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.presentation.presenter.RegionSelectionAdapter

class LocationFragment() : LanvaVexMvpAppCompatDialogFragment(), LocationFragmentView {
    interface LocationDelegate {

        fun reloadLoading()
    }

    /**
     * Set only through show(). When false, the cancel button is hidden, the dialog can't be
     * dismissed by back or outside touch, and a selection reports to the delegate instead of
     * restarting.
     */
    private var isAuth = false
    private var delegate: LocationDelegate? = null
    /**
     * Rebuilt on each initListRegion. The click handler reads it to turn adapter positions into
     * locations, so it must match what the adapter shows.
     */
    private var mCurrentList: MutableList<Country> = mutableListOf()

    companion object {
        fun show(fragmentManager: FragmentManager, isAuth: Boolean, delegate: LocationDelegate?) {
            val newFragment = LocationFragment()
            newFragment.isAuth = isAuth
            newFragment.delegate = delegate
            newFragment.show(fragmentManager, "")
        }
    }

    @InjectPresenter
    lateinit var mLocationPresenter: LocationFragmentPresenter

    /**
     * Method that will provide presenter for our MvpView.
     */
    @ProvidePresenter
    fun provideLocationPresenter(): LocationFragmentPresenter {
        // The !! throws NullPointerException if the session component returns no location
        // component.
        return Injector.getInstance()
            .provideSessionComponent()
            .plusLocationComponent()!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.location_fragment, container, false)

        // The dialog is null when this fragment is hosted as a plain fragment, so window setup is
        // skipped then.
        if (dialog != null) {
            dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            val params = dialog!!.window!!.attributes
            params.dimAmount = 0F
            dialog!!.window!!.attributes = params
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(0))
        }


        val locationCancel = view.findViewById<TextView>(R.id.location_cancel)
        if (!isAuth) {
            locationCancel.visibility = View.GONE
            isCancelable = false
        }
        locationCancel.setOnClickListener {
            dismiss()
        }



        return view
    }

    override fun initListRegion(isShowPrivate: Boolean) {
        mCurrentList.clear()
        val isBetaFunctionsEnabled = mLocationPresenter.userSettingsRepository.isBetaFunctionsEnabled
        // Private locations are always dropped. Debug ones stay only when beta functions are on. A
        // country whose list ends up empty is still added and keeps its header row.
        mCurrentList.addAll(Constants.countries.map { (countryName, countryNameI18n, countryLocations) ->
            val locations = countryLocations.filter { loc -> !loc.isPrivate }.filter { loc ->
                !loc.debug || isBetaFunctionsEnabled
            }
            return@map Country(countryName, countryNameI18n, locations)
        })
        view!!.findViewById<RecyclerView>(R.id.recyclerRegionSelectionFragment).layoutManager = LinearLayoutManager(context)
        val currentLanguage = resources.configuration.locale.language
        val adapter = RegionSelectionAdapter(mCurrentList, currentLanguage, { v ->
            val regionSelector = view!!.findViewById<RecyclerView>(R.id.recyclerRegionSelectionFragment)
            var regionPos = 0
            val position = regionSelector.getChildAdapterPosition(v)
            // Each country occupies one header row followed by its locations
            for (i in mCurrentList.indices) {
                val country = mCurrentList[i]
                val (_, _, locations) = country
                // Rows are laid out as one header per country followed by its locations. With
                // countries of 2 and 3 locations, position 5 fails the first country (0 < 5 ≤ 2 is
                // false), then matches the second with regionPos 3, giving locations[5 - 3 - 1] =
                // locations[1].
                if (position > regionPos && position <= regionPos + locations.size) {
                    val location = locations[position - regionPos - 1]

                    val locationId = location.id
                    // These globals are written before navigating, so LoadingActivity or the
                    // delegate already sees the new region.
                    Constants.baseUrl = location.url
                    Preferences.city = locationId
                    if (isAuth) {

                        val intent = LoadingActivity.newIntent()
                        // Clearing the task makes LoadingActivity the only activity, so the app
                        // reloads against the new base URL.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivity(intent)
                    } else {
                        delegate?.reloadLoading()
                    }
                    dismiss()
                }

                // Skips this country's header plus its locations to reach the next header's
                // position.
                regionPos += locations.size + 1
            }

        })
        view!!.findViewById<RecyclerView>(R.id.recyclerRegionSelectionFragment).adapter = adapter

    }

    override fun onResume() {
        super.onResume()
        // Re-applies full-screen size on each resume. The !! fails if there is no dialog.
        dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val mDialog = super.onCreateDialog(savedInstanceState)
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        return mDialog
    }


}
