// Stand-in for the Kotlin Android Extensions synthetic accessors of layout dialog_reject_car (the plugin does not exist for Kotlin 2.2): one property per view, each a findViewById of the same id.
package kotlinx.android.synthetic.main.dialog_reject_car

import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import online.lanvavex.app.R

// Used by RejectCarDialog.kt on a Fragment whose view is the inflated layout.
val Fragment.rejectCarAddComment: View get() = requireView().findViewById<View>(R.id.rejectCarAddComment)!!
/**
 * Without a fragment view requireView throws, where the plugin gives null; the plugin also caches
 * views.
 */
val Fragment.rejectCarAddImage: View get() = requireView().findViewById<View>(R.id.rejectCarAddImage)!!
val Fragment.rejectCarComment: TextView get() = requireView().findViewById<TextView>(R.id.rejectCarComment)!!
val Fragment.rejectCarCritical: CompoundButton get() = requireView().findViewById<CompoundButton>(R.id.rejectCarCritical)!!
val Fragment.rejectCarDirty: CompoundButton get() = requireView().findViewById<CompoundButton>(R.id.rejectCarDirty)!!
val Fragment.rejectCarDocuments: CompoundButton get() = requireView().findViewById<CompoundButton>(R.id.rejectCarDocuments)!!
val Fragment.rejectCarGlass: CompoundButton get() = requireView().findViewById<CompoundButton>(R.id.rejectCarGlass)!!
val Fragment.rejectCarImages: RecyclerView get() = requireView().findViewById<RecyclerView>(R.id.rejectCarImages)!!
val Fragment.rejectCarOperator: TextView get() = requireView().findViewById<TextView>(R.id.rejectCarOperator)!!
val Fragment.rejectCarScroll: ViewGroup get() = requireView().findViewById<ViewGroup>(R.id.rejectCarScroll)!!
val Fragment.rejectCarShadow: View get() = requireView().findViewById<View>(R.id.rejectCarShadow)!!
val Fragment.rejectCarSmoke: CompoundButton get() = requireView().findViewById<CompoundButton>(R.id.rejectCarSmoke)!!
val Fragment.rejectCarTire: CompoundButton get() = requireView().findViewById<CompoundButton>(R.id.rejectCarTire)!!
