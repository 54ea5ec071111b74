/*
 * Dialogs built on this base get their views from a LanvaVexLayoutInflater that wraps the inflater
 * they would otherwise use.
 */
package online.lanvavex.app.Activities

import android.os.Bundle
import android.view.LayoutInflater

import androidx.appcompat.app.AppCompatDialogFragment

import online.lanvavex.app.LanvaVexLayoutInflater

/**
 * Same wrapping as LanvaVexDialogFragment, for dialogs built on AppCompatDialogFragment.
 */
abstract class LanvaVexAppCompatDialogFragment : AppCompatDialogFragment() {

    /**
     * This wraps the parent's inflater rather than replacing it.
     */
    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater =
        LanvaVexLayoutInflater(super.onGetLayoutInflater(savedInstanceState))

}
