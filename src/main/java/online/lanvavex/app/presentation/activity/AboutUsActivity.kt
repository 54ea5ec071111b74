/*
 * Shows a static about screen whose toolbar has an up button and a title controlled by a resource
 * flag, plus two underlined links that open the contract and privacy policy pages through
 * ShowUrlService, with URLs taken from branding info cached by the config component's repository.
 */
package online.lanvavex.app.presentation.activity

import android.graphics.Paint
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo
import online.lanvavex.app.R
import online.lanvavex.app.ShowUrlService
import online.lanvavex.app.presentation.di.Injector

class AboutUsActivity : AppCompatActivity() {

    /**
     * Resolved on first access, which happens only when one of the links is clicked; it is null if
     * the repository has no cached branding, and that null or a missing link is passed on to
     * showUrl as is.
     */
    private val brandingInfo: BrandingInfo? by lazy {
        val component = Injector.getInstance().provideConfigComponent()
        component.brandingDataRepository.getCachedBrandingInfo()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)

        setSupportActionBar(findViewById(R.id.toolBar))
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(resources.getBoolean(R.bool.showToolbarTitle))

        this.findViewById<TextView>(R.id.textContract).run {
            // Assigning paintFlags replaces the view's existing flags with only the underline
            // flag.
            paintFlags = Paint.UNDERLINE_TEXT_FLAG
            setOnClickListener {
                ShowUrlService.showUrl(
                    this@AboutUsActivity,
                    brandingInfo?.links?.contractUrl
                )
            }
        }

        this.findViewById<TextView>(R.id.textPrivacyPolicy).run {
            paintFlags = Paint.UNDERLINE_TEXT_FLAG
            setOnClickListener {
                ShowUrlService.showUrl(
                    this@AboutUsActivity,
                    brandingInfo?.links?.privacyPolicyUrl
                )
            }
        }
        val spanString =
            SpannableString(this.findViewById<TextView>(R.id.textDesign).text)
        // Underlines from index 7 to the end, so the first seven characters stay plain; the text
        // must have at least seven characters or setSpan throws.
        spanString.setSpan(UnderlineSpan(), 7, spanString.length, 0)
        this.findViewById<TextView>(R.id.textDesign).text = spanString
    }

}
