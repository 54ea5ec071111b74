package online.lanvavex.app.ExistingDamage

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.jakewharton.rxbinding2.support.v4.view.pageSelections
import com.jakewharton.rxbinding2.view.clicks

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.plusAssign
import java.lang.ref.WeakReference

import online.lanvavex.app.Activities.LanvaVexAppCompatDialogFragment
import online.lanvavex.app.Activities.MapActivity
import online.lanvavex.app.DataModels.GalleryImage
import online.lanvavex.app.R
import online.lanvavex.app.TranslationTable
import online.lanvavex.app.RateSelector.RateSelectDialogFragment
import online.lanvavex.app.carRejection.RejectCarDialog

class ExistingDamageDialogFragment : LanvaVexAppCompatDialogFragment() {
    /**
     * Holds the subscriptions made in onViewCreated; onDestroyView clears it so none outlive the
     * view, and clear() leaves it usable if the view is created again.
     */
    private val viewCreatedDisposable = CompositeDisposable()
    private lateinit var galleryImages: List<GalleryImage>


    /**
     * One shared instance serves both as the reject page in the pager and as the target of save()
     * from the cancel button and from reaching the rate page, so both act on the same state.
     */
    private val rejectCarDialog by lazy {
        RejectCarDialog.newInstance()
    }

    private  val mapActivity: MapActivity
        get() = (requireActivity() as MapActivity)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Index of the rate page: with 3 gallery images, pages 0 to 2 are damage pages, 3 is the
        // reject page and 4 (this value) is the rate page.
        val images = galleryImages.size + 1
        mapActivity.subject.subscribe {
            // Events with type 0 show the timer; any other type shows the total cost instead.
            this.view?.findViewById<TextView>(R.id.existingDamageTimer)!!.text = if (it.type == 0) it.timer else it.totalCost
        }.addTo(viewCreatedDisposable)

        // Without the rate page, the bottom group is hidden and a separate cancel button is shown
        // in its place.
        if(!resources.getBoolean(R.bool.use_rate_select_dialog_fragment)){
            this.view?.findViewById<RelativeLayout>(R.id.bottomGroup)!!.visibility = View.GONE
            this.view?.findViewById<TextView>(R.id.buttonCancel)!!.visibility = View.VISIBLE
            if(resources.getBoolean(R.bool.is_any_time)){
                this.view?.findViewById<TextView>(R.id.buttonCancel)!!.text = resources.getString(R.string.cancel_book).uppercase()
            }
        }
        // Saves the reject page first, then finishes the rent through the presenter and closes
        // this dialog.
        this.view?.findViewById<TextView>(R.id.buttonCancel)!!.setOnClickListener{
            this.rejectCarDialog.save()
            mapActivity.mapPresenter.onFinishRentButtonClick();
            dismiss()
        }
        val pager = view.findViewById<ViewPager>(R.id.existingDamagePager)
        val fragmentManager = childFragmentManager
        val myAdapter = object : FragmentStatePagerAdapter(fragmentManager) {
            override fun getCount(): Int {
                // damage pages, the reject page and, when enabled, the rate page
                var extraPages = if(pager.resources.getBoolean(R.bool.use_rate_select_dialog_fragment))  2 else 1
                // Gives 4 pages for 3 images without the rate page, or 5 with it, so the index
                // that equals images is reached only when the rate page is enabled.
                return extraPages + galleryImages.size
            }

            override fun getItem(i: Int): Fragment {
                val activity = mapActivity
                return when (i) {
                    // The reject page sits right after the last damage page; this branch is
                    // checked before images, which is one higher.
                    galleryImages.size -> rejectCarDialog
                    images-> {
                        // Both callbacks use the activity captured above rather than looking it up
                        // again when they fire.
                        RateSelectDialogFragment.newInstance( true)!!.apply {
                            hideTitle()
                            delegate = (object : RateSelectDialogFragment.RateSelectCallback {
                                override fun onFinisBook() {
                                    activity.stopTimer()
                                    activity.mapPresenter.onFinishRentButtonClick()
                                }

                                // Closing the rate page restarts the inspection with the same
                                // images, as cancelling the whole dialog does in onCancel.
                                override fun onCLoseRate() {
                                    activity.initInspectCondition(galleryImages)
                                    activity.mapActivityKt.startInspectionTimer()
                                }
                            })
                        }
                    }
                    else -> DamageFragment.newInstance(galleryImages[i])
                }
            }

            // Each page takes 95% of the pager width, so a strip of the next page shows beside the
            // current one.
            override fun getPageWidth(position: Int): Float {
                return 0.95f
            }
        }
        pager.adapter = myAdapter

        // Lets neighbouring pages draw into the pager's padding instead of being cut off at its
        // edge.
        pager.clipToPadding = false

        // On each page change the title is taken from the page's ExistingDamageChild title through
        // the translation table; reaching the rate page also saves the reject page and hides the
        // Next button.
        viewCreatedDisposable += pager.pageSelections().subscribe {
            if (it == images) {
                rejectCarDialog.save()
            }
            this.view?.findViewById<TextView>(R.id.existingDamageTitle)!!.text = TranslationTable.getString((myAdapter.getItem(it) as ExistingDamageChild).title)
            this.view?.findViewById<TextView>(R.id.existingDamageNext)!!.visibility = if (it == images) View.GONE else View.VISIBLE
        }

        // Tabs follow the same pager, giving one tab per page.
        this.view?.findViewById<TabLayout>(R.id.existingDamageTabs)!!.setupWithViewPager(this.view?.findViewById(R.id.existingDamagePager))
        // Next just advances the pager by one page.
        this.view?.findViewById<View>(R.id.existingDamageNext)!!.clicks().subscribe {
            (this.view?.findViewById<ViewPager>(R.id.existingDamagePager))!!.currentItem++
        }.addTo(viewCreatedDisposable)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires the arguments set by newInstance; the list is read back from the same key it
        // was written under.
        galleryImages = arguments!!.getParcelableArrayList(GALLERY_IMAGES_KEY)!!
        // Recorded so that the companion dismiss() can reach this instance without holding it
        // alive.
        current = WeakReference(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_existing_damage, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val win = dialog.window!!
        win.requestFeature(Window.FEATURE_NO_TITLE)
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        win.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Applies the full-screen size again once the dialog is started, so it fills the screen
        // like the size set in onCreateDialog.
        dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * Cancelling the dialog returns the activity to inspecting the same images and restarts the
     * inspection timer.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        mapActivity.apply {
            initInspectCondition(galleryImages)
            mapActivityKt.startInspectionTimer()
        }
    }

    override fun onDestroyView() {
        viewCreatedDisposable.clear()
        super.onDestroyView()
    }

    companion object {
        const val TAG = "existingDamageDialogFragment"
        private const val GALLERY_IMAGES_KEY = "galleryImages"
        private var current: WeakReference<ExistingDamageDialogFragment>? = null

        fun newInstance(galleryImages: List<GalleryImage>): ExistingDamageDialogFragment {
            val args = Bundle().apply {
                putParcelableArrayList(GALLERY_IMAGES_KEY, ArrayList(galleryImages))
            }
            return ExistingDamageDialogFragment().apply { arguments = args }
        }

        /**
         * Closes the last created dialog only if it still exists and is attached; otherwise this
         * does nothing.
         */
        fun dismiss() {
            current?.get()?.takeIf { it.isAdded }?.dismiss()
        }
    }
}
