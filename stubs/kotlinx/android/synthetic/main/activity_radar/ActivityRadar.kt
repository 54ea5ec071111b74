// Stand-in for the Kotlin Android Extensions synthetic accessors of layout activity_radar (the plugin does not exist for Kotlin 2.2): one property per view, each a findViewById of the same id.
package kotlinx.android.synthetic.main.activity_radar

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import online.lanvavex.app.R

// Used by RadarActivity.kt on an Activity that has set the layout as its content.
val Activity.radarToolbar: Toolbar get() = findViewById<Toolbar>(R.id.radarToolbar)!!
/**
 * Each read repeats findViewById, and !! throws when the id is absent; the plugin caches views and
 * yields null.
 */
val Activity.radarBookAutomaticallySwitch: CompoundButton get() = findViewById<CompoundButton>(R.id.radarBookAutomaticallySwitch)!!
val Activity.radarBookAutomaticallyText: TextView get() = findViewById<TextView>(R.id.radarBookAutomaticallyText)!!
val Activity.radarChange: TextView get() = findViewById<TextView>(R.id.radarChange)!!
val Activity.radarChangeLocationLayout: View get() = findViewById<View>(R.id.radarChangeLocationLayout)!!
val Activity.radarConfirmLayout: View get() = findViewById<View>(R.id.radarConfirmLayout)!!
val Activity.radarConfirmLocation: View get() = findViewById<View>(R.id.radarConfirmLocation)!!
val Activity.radarDistanceSlider: SeekBar get() = findViewById<SeekBar>(R.id.radarDistanceSlider)!!
val Activity.radarDistanceText: TextView get() = findViewById<TextView>(R.id.radarDistanceText)!!
val Activity.radarExtrasLayout: View get() = findViewById<View>(R.id.radarExtrasLayout)!!
val Activity.radarLocation: TextView get() = findViewById<TextView>(R.id.radarLocation)!!
val Activity.radarLocationTop: TextView get() = findViewById<TextView>(R.id.radarLocationTop)!!
val Activity.radarMapFrame: ViewGroup get() = findViewById<ViewGroup>(R.id.radarMapFrame)!!
val Activity.radarRootLayout: ViewGroup get() = findViewById<ViewGroup>(R.id.radarRootLayout)!!
val Activity.radarStartSearching: View get() = findViewById<View>(R.id.radarStartSearching)!!
val Activity.radarStopSearching: TextView get() = findViewById<TextView>(R.id.radarStopSearching)!!
val Activity.radarTimeText: TextView get() = findViewById<TextView>(R.id.radarTimeText)!!
