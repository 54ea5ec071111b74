package online.lanvavex.app.slideshow

import online.lanvavex.app.Preferences

object NewsDataManager : SlideshowDataManager() {

    // News is shown only when the set of image URLs differs from the one seen last time
    override val entryData: EntryData by lazy {
        val entries = this.entries
        // Only the hash of the URL list is stored, so a change to a title or description alone
        // does not make the news show again.
        val urls = entries.map { it.imageUrl }.hashCode()
        if (urls == Preferences.newsUrlsHash) EntryData(
            false,
            emptyList()
        ) else {
            // Saved before anything is shown, so news counts as seen even if the slideshow never
            // opens.
            Preferences.newsUrlsHash = urls
            EntryData(false, entries)
        }
    }

    override val translationTablePrefix = "news"

}
