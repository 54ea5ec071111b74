/*
 * Opens NextAppActivity at a URL passed as its "url" extra. Each goTo helper hands a fixed
 * relative path to showUrl, which reads the base URL from the config repository, prefixes it to
 * relative paths, and starts the activity. Failures are logged, not thrown.
 */
package online.lanvavex.app

import android.content.Context
import android.content.Intent
import android.util.Log
import online.lanvavex.app.presentation.di.Injector

object NextApp {
  @JvmStatic
  fun goToTechnicianViewOrganizations(context: Context, carId: String) {
    showUrl(context, "technician-car-organizations?carId=$carId")
  }

  @JvmStatic
  fun goToMyRides(context: Context) {
    showUrl(context, "my-rides")
  }

  @JvmStatic
  fun goToPurchaseBonuses(context: Context) {
    showUrl(context, "purchase-bonuses")
  }

  @JvmStatic
  fun goToPromoScreen(context: Context) {
    showUrl(context, "promo-code")
  }

  @JvmStatic
  fun goToCatalogScreen(context: Context) {
    showUrl(context, "catalog")
  }

  @JvmStatic
  fun showUrl(context: Context, url: String?) {
    try {

      val configRepository =
        Injector.getInstance().provideConfigComponent().getConfigRepository()
      val nextAppUrl: CharSequence? = configRepository.nextAppUrl

      // If either the base URL or the path is null or empty, nothing launches and the caller gets
      // no signal.
      if (nextAppUrl.isNullOrEmpty() || url.isNullOrEmpty()) return
      val intent = Intent(context, NextAppActivity::class.java)
      var u = url
      // Relative paths are resolved against the configured base URL
      if (!(url.lowercase().startsWith("http://") || url.lowercase().startsWith("https://")))
        u = configRepository.nextAppUrl + u
      intent.putExtra("url", u)
      context.startActivity(intent)
    } catch (ex: Exception) {
      // Errors from the injector lookup or startActivity end here.
      Log.e("lanvavex", ex.toString())
    }
  }
}
