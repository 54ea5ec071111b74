package online.lanvavex.app

import android.app.Application
import android.content.Context
import android.content.res.Resources
import java.util.UUID
import online.lanvavex.app.presentation.di.Injector
import rx_activity_result2.RxActivityResult

/**
 * The app process: builds the dependency graph before any screen asks for it and starts the
 * app-wide services.
 */
open class LanvaVexApplication : Application() {

    /**
     * The translating resources, made once the application component exists (TranslationTable
     * reads it); until then getResources answers with the base resources.
     */
    private var lanvaVexResources: LanvaVexResourcesKt? = null

    /**
     * The component is built as soon as the context is attached: the manifest receivers inject
     * themselves from it in their constructors, and a host may construct them before onCreate
     * (Robolectric does).
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Set first, so code reached while the component is built can already use instance.
        instance = this
        // Everything else reaches its dependencies through the application component.
        Injector.getInstance().buildApplicationComponent(this)
    }

    override fun onCreate() {
        super.onCreate()

        // Touches the translation table while the component it reads from exists.
        TranslationTable.init()
        // The base resources, taken before lanvaVexResources exists. The translating resources are
        // built on their assets, metrics and configuration.
        val base = super.getResources()
        lanvaVexResources = LanvaVexResourcesKt(base.assets, base.displayMetrics, base.configuration)

        // Screens that start activities for a result through RxActivityResult need it registered.
        RxActivityResult.register(this)

        // The aggregator is made here on the main thread, so the lookup thread below never builds
        // the config component at the same time as the first screen.
        Injector.getInstance().provideApplicationComponent().analyticAggregator
        AdvertisingIdStorage.retrieveAdvertisingId(this)

        // Each analytics service gets the app's events, with its key from resources.
        Analytics.addDelegate(GoogleAnalytics(getBaseResources().getString(R.string.ga_tracking_id), this))
        // The keys come from the base resources, so translation never touches them.
        Analytics.addDelegate(FlyerAnalytics(getBaseResources().getString(R.string.appsflyer_dev_key), this))
        Analytics.addDelegate(FacebookAnalytics(getBaseResources().getString(R.string.facebook_app_id), this))
    }

    /**
     * The resources of the application itself, without any translation.
     */
    fun getBaseResources(): Resources = super.getResources()

    /**
     * Until onCreate builds the translating resources, callers get the base ones, without any
     * translation.
     */
    override fun getResources(): Resources = lanvaVexResources ?: super.getResources()

    companion object {
        // Reading it before attachBaseContext throws.
        lateinit var instance: LanvaVexApplication
            private set

        /**
         * The same instance for callers that use the call form. Its JVM name differs because the
         * getter of instance is already getInstance() on the JVM.
         */
        @JvmName("requireInstance")
        fun getInstance(): LanvaVexApplication = instance

        /**
         * Made once per process launch; every backend request carries it, so the requests of one
         * launch can be found together.
         */
        val traceNumber: String = UUID.randomUUID().toString()
    }
}
