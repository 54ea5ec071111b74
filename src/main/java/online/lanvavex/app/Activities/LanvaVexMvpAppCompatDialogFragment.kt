/*
 * Subclasses get the wrapper for every view they inflate through the fragment's inflater, with no
 * code in each dialog.
 */
package online.lanvavex.app.Activities

import android.os.Bundle
import android.view.LayoutInflater

import com.arellomobile.mvp.MvpAppCompatDialogFragment

import online.lanvavex.app.LanvaVexLayoutInflater

/**
 * Keeps the Moxy MvpAppCompatDialogFragment behaviour and routes inflation through
 * LanvaVexLayoutInflater.
 */
abstract class LanvaVexMvpAppCompatDialogFragment : MvpAppCompatDialogFragment() {

    /**
     * Wraps the inflater the superclass returns rather than replacing it, so whatever the
     * superclass set up is kept.
     */
    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater =
        LanvaVexLayoutInflater(super.onGetLayoutInflater(savedInstanceState))

}
