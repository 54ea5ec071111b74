package online.lanvavex.app.Activities

import android.os.Bundle
import android.view.LayoutInflater

import androidx.fragment.app.DialogFragment

import online.lanvavex.app.LanvaVexLayoutInflater

/**
 * Base for dialogs built on the AndroidX DialogFragment, so their views are inflated through
 * LanvaVexLayoutInflater.
 */
abstract class LanvaVexDialogFragment : DialogFragment() {

    /**
     * Wraps the framework inflater instead of replacing it, so the default inflation still runs
     * underneath.
     */
    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater =
        LanvaVexLayoutInflater(super.onGetLayoutInflater(savedInstanceState))

}
