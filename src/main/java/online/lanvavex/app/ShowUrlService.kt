/*
 * Sends a URL to the right viewer. Both overloads ignore null or empty URLs and pass URLs
 * containing the configured next-app URL to NextApp. They log any exception instead of throwing
 * it. The Context overload opens the URL with ACTION_VIEW. The FragmentActivity overload adds a
 * session id, then opens PDFs externally and other pages in WebPageActivity or
 * WebPageDialogFragment, depending on a boolean resource.
 */
package online.lanvavex.app

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import online.lanvavex.app.Activities.WebPageActivity
import online.lanvavex.app.WebPageDialog.WebPageDialogFragment
import online.lanvavex.app.presentation.di.Injector
import java.util.Locale

object ShowUrlService 
{
	@JvmStatic
	@JvmOverloads
	fun showUrl(context: Context, url: String?, onCompleteCallback: (() -> Unit)? = null)
	{
		try 
        {
			if (url == null || url.isEmpty())
				return

			// The emptiness check matters because contains("") is true for every string; without
			// it, all URLs would go to NextApp.
			if(!TextUtils.isEmpty(Injector.getInstance().provideConfigComponent().configRepository.nextAppUrl) && url.contains(Injector.getInstance().provideConfigComponent().configRepository.nextAppUrl))
			{
				NextApp.showUrl(context, url)
				return;
			}

			// setWebContentsDebuggingEnabled exists from KITKAT on, and the flag test limits it to
			// debuggable builds.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
				WebView.setWebContentsDebuggingEnabled(true)

			val urlWithQuery = if (!url.contains("?"))
				"$url?"
			else
                "$url&"

			Injector.getInstance().provideApplicationComponent().userSettingsRepository.sessionId

			// по умолчанию
			context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
		} 
        catch (e: Exception) 
        {
			Log.e("lanvavex",e.toString())
		}
	}

	@JvmStatic
	@JvmOverloads
	fun showUrl(fragmentActivity: FragmentActivity, url: String?, onCompleteCallback: (() -> Unit)? = null)
	{
		try 
        {
            if (url == null || url.isEmpty())
                return

            if (!TextUtils.isEmpty(Injector.getInstance().provideConfigComponent().configRepository.nextAppUrl) && url.contains(Injector.getInstance().provideConfigComponent().configRepository.nextAppUrl))
            {
                NextApp.showUrl(fragmentActivity, url);
                return;
            }

            // Examples with session id X: "a/p" becomes "a/p?sessid=X", "a/p?x=1" becomes
            // "a/p?x=1&sessid=X", and "a/p?sessid=Y" stays unchanged.
            var urlWithQuery = if (!url.contains("?"))
                "$url?"
            else if (!url.contains("sessid="))
                "$url&"
            else
                url
            if (!url.contains("sessid="))
                urlWithQuery = "${urlWithQuery}sessid=${Injector.getInstance().provideApplicationComponent().userSettingsRepository.sessionId}"

            // The test runs on the URL without the session id and ignores case, so "doc.PDF"
            // matches but "doc.pdf?x=1" does not.
            if(url.lowercase(Locale.getDefault()).endsWith(".pdf"))
                fragmentActivity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(urlWithQuery)))
            else if(fragmentActivity.resources.getBoolean(R.bool.useWebPageActivity))
                fragmentActivity.startActivity(WebPageActivity.newIntent(urlWithQuery))
            else
                WebPageDialogFragment.show(urlWithQuery, fragmentActivity.supportFragmentManager, onDismiss = onCompleteCallback)
        } 
        catch (e: Exception) 
        {
			Log.e("lanvavex",e.toString())
		}
	}
}
