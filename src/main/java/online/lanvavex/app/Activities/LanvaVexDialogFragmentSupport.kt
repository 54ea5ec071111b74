package online.lanvavex.app.Activities

import android.os.Bundle
import android.view.LayoutInflater

import online.lanvavex.app.LanvaVexLayoutInflater

/**
 * Same wrapping as LanvaVexDialogFragment, but for dialogs on the platform
 * android.app.DialogFragment.
 */
abstract class LanvaVexDialogFragmentSupport : android.app.DialogFragment() {

    /**
     * Every call creates a new wrapper around whatever inflater the superclass returns.
     */
    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater =
        LanvaVexLayoutInflater(super.onGetLayoutInflater(savedInstanceState))

}
