/*
 * A bottom sheet where the user picks a radar time in minutes from a snapping vertical list and
 * writes it back to the host RadarActivity. The adapter builds its rows once from cached branding
 * settings: two blank rows, then multiples of ten from the configured maximum down to 10, then two
 * more blank rows. On open the list scrolls so the relay's current value sits two rows below the
 * top. On apply, the item two rows below the top is read and pushed to the relay. Click
 * subscriptions live from onViewCreated until onDestroyView.
 */
package online.lanvavex.app.radar

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import online.lanvavex.app.R
import online.lanvavex.app.data.repository.BrandingDataRepository
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.utils.loggedClicks

class RadarTimeBottomSheetDialogFragment : BottomSheetDialogFragment() {

    /**
     * Cleared rather than disposed in onDestroyView, so it can take new subscriptions if the view
     * is created again.
     */
    private val viewCreatedDisposable = CompositeDisposable()

    private val brandingDataRepository: BrandingDataRepository by lazy {
        Injector.getInstance()
            .provideConfigComponent()
            .brandingDataRepository
    }

    /**
     * Cast again on each access; this throws ClassCastException unless the host activity is a
     * RadarActivity.
     */
    private val radarActivity: RadarActivity
        get() = requireActivity() as RadarActivity

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_radar_time_bottom_sheet_dialog, container, true)!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val layoutManager = LinearLayoutManager(requireContext())
        val adapter = MinuteAdapter()

        view.findViewById<RecyclerView>(R.id.radarTimeSelection).apply {
            setLayoutManager(layoutManager)
            setAdapter(adapter)
        }

        // The two leading blank rows shift indices, e.g. with a 60 minute maximum the rows are
        // blank, blank, 60, 50, 40, 30, 20, 10, blank, blank, so 30 is at index 5 and scrolling to
        // 3 shows it third from the top.
        val selectedMinutes = adapter.items.indexOfFirst { it is MinuteItem && it.minutes == radarActivity.minutesRelay.value }
        view.findViewById<RecyclerView>(R.id.radarTimeSelection).scrollToPosition(selectedMinutes - 2)

        // Snapping makes the list settle on whole rows, so the first visible position plus two
        // names a full row when apply is pressed.
        val attachedSnapHelper = LinearSnapHelper().apply {
            attachToRecyclerView(view.findViewById(R.id.radarTimeSelection))
        }
        view.findViewById<RecyclerView>(R.id.radarTimeSelection).onFlingListener = attachedSnapHelper

        view.findViewById<View>(R.id.radarTimeApply)
            .loggedClicks()
            .subscribe {
                // This is the same slot used when the sheet opened; the trailing blank rows let
                // the last value, 10, reach it, and the MinuteItem cast depends on this offset.
                val visibleIndex = layoutManager.findFirstVisibleItemPosition() + 2
                val selected = adapter.items[visibleIndex] as MinuteItem

                radarActivity.minutesRelay.accept(selected.minutes)
                dismiss()
                return@subscribe
            }
            .addTo(viewCreatedDisposable)

        view.findViewById<View>(R.id.radarTimeBack)
            .loggedClicks()
            .subscribe {
                dismiss()
                return@subscribe
            }
            .addTo(viewCreatedDisposable)
    }

    override fun onStart() {
        super.onStart()

        val colorPrimary = ContextCompat.getColor(requireContext(), R.color.colorPrimary)
        // Alpha 100 of 255 over the primary colour; with dimming set to zero, only this tint
        // covers the screen behind.
        val colorPrimaryTransparent = Color.argb(100, Color.red(colorPrimary), Color.green(colorPrimary), Color.blue(colorPrimary))

        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(colorPrimaryTransparent))
        dialog!!.window!!.setDimAmount(0f)
    }

    override fun onResume() {
        super.onResume()
        // Replaces the Material sheet container's behavior once the dialog exists, so the sheet no
        // longer reacts to drags and closes only through the apply and back buttons.
        val layoutParams = dialog!!.window!!.findViewById<View>(R.id.design_bottom_sheet).layoutParams as CoordinatorLayout.LayoutParams
        layoutParams.behavior = NoScrollBehavior(requireContext(), null)
    }

    override fun onDestroyView() {
        // Stops the click subscriptions before the views are torn down.
        viewCreatedDisposable.clear()
        super.onDestroyView()
    }

    private inner class MinuteAdapter : RecyclerView.Adapter<Holder>() {
        val items: List<Item>

        init {
            // Needs the branding info to be cached already; the !! throws otherwise.
            val brandingInfo = brandingDataRepository.getCachedBrandingInfo()!!
            val radarTime = brandingInfo.settings.carRadar.maxRadarTime

            // Days and hours become minutes, then whole tens counted down, e.g. 1 day 2 hours
            // gives 1560 and rows 1560, 1550, down to 10; a leftover below ten is dropped, and a
            // maximum under ten minutes yields no minute rows.
            val minutes = ((radarTime.days * 24 + radarTime.hours) * 60).let { (it / 10).downTo(1) }.map { it * 10 }
            items = (1..2).map { EmptyItem } + minutes.map { MinuteItem(it) } + (1..2).map { EmptyItem }
        }

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(layoutInflater.inflate(R.layout.item_time_dialog, parent, false))
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            items[position].bind(holder)
        }
    }

    private interface Item {
        fun bind(holder: Holder)
    }

    private inner class MinuteItem(
        val minutes: Int
    ) : Item {
        override fun bind(holder: Holder) {
            holder.radarTimeItemText.text = minutes.toString() + " " + resources.getString(R.string.minutes)
        }
    }

    /**
     * Holds no state, so one shared object serves every blank row.
     */
    private object EmptyItem : Item {
        override fun bind(holder: Holder) {
            holder.radarTimeItemText.text = ""
        }
    }

    private class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val radarTimeItemText = view.findViewById<TextView>(R.id.radarTimeItemText)!!
    }

    /**
     * Returning false from the touch and nested-scroll hooks and leaving the other hooks empty
     * keeps the sheet fixed while the list inside still scrolls on its own.
     */
    private class NoScrollBehavior(context: Context, attrs: AttributeSet?) :
        BottomSheetBehavior<View>(context, attrs) {
        override fun onTouchEvent(parent: CoordinatorLayout, child: View, event: MotionEvent) = false
        override fun onInterceptTouchEvent(
            parent: CoordinatorLayout,
            child: View,
            event: MotionEvent
        ) = false

        override fun onStartNestedScroll(
            coordinatorLayout: CoordinatorLayout,
            child: View,
            directTargetChild: View,
            target: View,
            axes: Int,
            type: Int
        ) = false

        override fun onStopNestedScroll(
            coordinatorLayout: CoordinatorLayout,
            child: View,
            target: View,
            type: Int
        ) {
        }

        override fun onNestedPreFling(
            coordinatorLayout: CoordinatorLayout,
            child: View,
            target: View,
            velocityX: Float,
            velocityY: Float
        ) = false

        override fun onNestedPreScroll(
            coordinatorLayout: CoordinatorLayout,
            child: View,
            target: View,
            dx: Int,
            dy: Int,
            consumed: IntArray,
            type: Int
        ) {
        }
    }

    companion object {

        fun newInstance(): RadarTimeBottomSheetDialogFragment {
            return RadarTimeBottomSheetDialogFragment()
        }
    }
}
