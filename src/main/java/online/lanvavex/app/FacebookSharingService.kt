package online.lanvavex.app

import android.content.Context
import android.content.Intent
import android.net.Uri

object FacebookSharingService {

    fun share(context: Context, urlToShare: String) {
        // intent to share text data
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, urlToShare)
        }
        // find facebook application and set it's package name to intent
        val facebookAppFound = context.packageManager.queryIntentActivities(intent, 0)
                .map { it.activityInfo.packageName }
                .find { it.lowercase().startsWith("com.facebook.katana") }?.apply {
                    // Pinning the package makes the share go straight to that app, without showing
                    // a chooser.
                    intent.`package` = this
                } != null

        if (facebookAppFound) {
            context.startActivity(intent)
        } else {
            // open share dialog url if the application isn't installed
            val sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(urlToShare)
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl)))
        }
    }
}
