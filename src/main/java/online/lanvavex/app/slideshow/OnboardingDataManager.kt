/*
 * Supplies the onboarding slideshow content, computed once on first access. If the translation
 * table yields no "onboarding" screens and the showSlideshow resource flag is set, five bundled
 * drawable and string pairs are used and the logo is requested. Otherwise the translated screens
 * are used without the logo, which can mean an empty list when both sources are off.
 */
package online.lanvavex.app.slideshow

import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.bumptech.glide.Glide
import online.lanvavex.app.LanvaVexApplication
import online.lanvavex.app.R

object OnboardingDataManager : SlideshowDataManager() {

    override val entryData: EntryData by lazy {
        entries.let {
            if (it.isEmpty() && LanvaVexApplication.instance.resources.getBoolean(R.bool.showSlideshow)) EntryData(
                true,
                listOf(
                    ResourceEntry(
                        R.drawable.tutorial_0,
                        R.string.tutorial_0_text,
                        R.string.tutorial_0_description
                    ),
                    ResourceEntry(
                        R.drawable.tutorial_1,
                        R.string.tutorial_1_text,
                        R.string.tutorial_1_description
                    ),
                    ResourceEntry(
                        R.drawable.tutorial_2,
                        R.string.tutorial_2_text,
                        R.string.tutorial_2_description
                    ),
                    ResourceEntry(
                        R.drawable.tutorial_3,
                        R.string.tutorial_3_text,
                        R.string.tutorial_3_description
                    ),
                    ResourceEntry(
                        R.drawable.tutorial_4,
                        R.string.tutorial_4_text,
                        R.string.tutorial_4_description
                    )
                )
            ) else EntryData(false, it)
        }
    }

    override val translationTablePrefix = "onboarding"

    /**
     * Strings are looked up from application resources when the entry is constructed, while the
     * drawable stays an id until loadImage hands it to Glide.
     */
    class ResourceEntry(
        @DrawableRes private val drawable: Int,
        @StringRes title: Int,
        @StringRes description: Int
    ) : Entry {

        override val title = string(title)

        override val description = string(description)

        private fun string(@StringRes id: Int) = LanvaVexApplication.instance
            .resources
            .getString(id)

        override fun loadImage(imageView: ImageView) {
            Glide.with(imageView).load(drawable).into(imageView)
        }

    }

}
