/*
 * Shows a paged slideshow of the entries passed in its intent, with dot indicators plus Next and
 * Skip buttons, and then opens a login or map screen. Build the intent with newIntent so the
 * EntryData extra is present, since onCreate casts it without a null check. Each Next click goes
 * to one of two relays depending on whether the pager is on its last page. The non-last relay
 * advances one page. The last relay is merged with Skip clicks into the stream that starts the
 * next screen and finishes this one. Every subscription is added to createDisposable.
 */
package online.lanvavex.app.slideshow

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.merge
import io.reactivex.rxkotlin.plusAssign
import online.lanvavex.app.Activities.BaseLanvavexActivity
import online.lanvavex.app.Activities.MapActivity
import online.lanvavex.app.Activities.PasswordLoginActivity
import online.lanvavex.app.LanvaVexApplication
import online.lanvavex.app.DataModels.brandinginfo.AuthMode
import online.lanvavex.app.R
import online.lanvavex.app.presentation.activity.SmsLoginActivity
import online.lanvavex.app.slideshow.SlideshowDataManager.EntryData
import online.lanvavex.app.utils.loggedClicks

class SlideshowActivity : BaseLanvavexActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_slideshow)
        val entryData = intent.getSerializableExtra(KEY_ENTRY_DATA) as EntryData
        // The auth extra is optional, and a null value leads to MapActivity when the slideshow
        // ends.
        val auth = intent.getSerializableExtra(KEY_AUTH) as AuthMode?
        val entries = entryData.entries
        if (entryData.showAnytimeLogo) with(findViewById<ImageView>(R.id.slideshowLogo)) {
            visibility = View.VISIBLE
            Glide.with(this).load(R.drawable.tutorial_logo).into(this)
        }
        val slideshowPager = R.id.slideshowPager
        val pager = findViewById<ViewPager>(slideshowPager)
        pager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {

            override fun getCount() = entries.size

            override fun getItem(position: Int) = SlideshowFragment.newInstance(entries[position])

        }
        // The dots and the adapter are bound to the same pager view, so the dot count follows
        // getCount.
        findViewById<TabLayout>(R.id.slideshowDots).setupWithViewPager(findViewById(slideshowPager))
        val nextClicksLast = PublishRelay.create<Unit>()
        val nextClicksNotLast = PublishRelay.create<Unit>()
        findViewById<TextView>(R.id.slideshowNext)
            .loggedClicks()
            .subscribe {
                // With 5 entries the count is 5, so a click on page index 4 counts as last and
                // ends the slideshow, while a click on index 0 to 3 only advances the page.
                if (pager.currentItem == pager.adapter!!.count - 1) nextClicksLast.accept(Unit) else nextClicksNotLast.accept(
                    Unit
                )
            }.addTo(createDisposable)
        createDisposable += nextClicksNotLast.subscribe { pager.currentItem = pager.currentItem + 1 }
        listOf(findViewById<TextView>(R.id.slideshowSkip).loggedClicks(), nextClicksLast)
            .merge()
            .subscribe {
                startActivity(
                    Intent(
                        this,
                        auth?.let {
                            // When agreementScreen is set, any non-null auth mode goes to
                            // PasswordLoginActivity, even Sms.
                            if (resources.getBoolean(R.bool.agreementScreen)) PasswordLoginActivity::class.java else when (it) {
                                AuthMode.Sms -> SmsLoginActivity::class.java
                                AuthMode.Password -> PasswordLoginActivity::class.java
                            }
                        } ?: MapActivity::class.java
                    )
                )
                finish()
            }
            .addTo(createDisposable)
    }

    companion object {

        const val KEY_ENTRY_DATA = "entryData"

        const val KEY_AUTH = "auth"

        fun newIntent(entryData: EntryData, auth: AuthMode? = null) =
            Intent(LanvaVexApplication.instance, SlideshowActivity::class.java).apply {
                putExtra(KEY_ENTRY_DATA, entryData)
                putExtra(KEY_AUTH, auth)
            }

        /**
         * No auth is passed, so finishing onboarding opens MapActivity.
         */
        fun showOnboarding(context: Context) =
            context.startActivity(newIntent(OnboardingDataManager.entryData))

    }

}
