/*
 * Base for slideshow sources that read numbered screens from the translation table under a prefix
 * chosen by each subclass. Each subclass decides how those screens become entryData. EntryData and
 * every Entry are Serializable so they can travel in intent extras and fragment arguments.
 */
package online.lanvavex.app.slideshow

import android.widget.ImageView
import com.bumptech.glide.Glide
import java.io.Serializable
import online.lanvavex.app.TranslationTable

abstract class SlideshowDataManager {

    protected abstract val translationTablePrefix: String

    abstract val entryData: EntryData

    /**
     * Reading this forces the subclass's entryData, which for news also stores the new URL hash.
     */
    val hasEntries: Boolean
        get() = entryData.entries.isNotEmpty()

    // Screens are numbered from 1; reading stops at the first incomplete one
    protected val entries: List<TranslationEntry>
        get() = generateSequence(1, Int::inc).map(::getDataForScreen).takeWhile { it != null }
            .filterNotNull()
            .toList()

    /**
     * Keys are the prefix, the field and the number, such as "newsTitle2". All three must exist,
     * or null is returned and reading stops. If screens 1, 2 and 4 are complete but 3 lacks an
     * image URL, only two entries are returned.
     */
    private fun getDataForScreen(screen: Int): TranslationEntry? = TranslationTable.run {
        val title = getString("${translationTablePrefix}Title$screen")
        val description = getString("${translationTablePrefix}Description$screen")
        val imageUrl = getString("${translationTablePrefix}ImageUrl$screen")
        if (title != null && description != null && imageUrl != null) TranslationEntry(
            title,
            description,
            imageUrl
        ) else null
    }

    data class EntryData(
        val showAnytimeLogo: Boolean,
        val entries: List<Entry>
    ) : Serializable

    interface Entry : Serializable {

        val title: String

        val description: String

        fun loadImage(imageView: ImageView)

    }

    class TranslationEntry(
        override val title: String,
        override val description: String,
        val imageUrl: String
    ) : Entry {

        override fun loadImage(imageView: ImageView) {
            Glide.with(imageView).load(imageUrl).into(imageView)
        }

    }

}
