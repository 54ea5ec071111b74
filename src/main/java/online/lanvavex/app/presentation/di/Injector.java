/*
 * Holds one process-wide set of Dagger components, builds each lazily on first request, and keeps
 * it in a field until a matching destroy call nulls it. The components form a chain: application,
 * then config, then session, and every screen component is created from the session component, so
 * asking for any screen component also builds any parent that is missing.
 * buildApplicationComponent must run before any provide call, because the config component is
 * derived from the application component. Destroying the config component also destroys the
 * session component and every cached screen component, so none of them outlives the parents it
 * came from.
 */
package online.lanvavex.app.presentation.di;

import android.app.Application;
import android.util.Log;

public class Injector {

    /**
     * Created eagerly; the private constructor keeps this the only instance.
     */
    private static final Injector INSTANCE = new Injector();

    // -- cached components --
    private ApplicationComponent mApplicationComponent;
    /**
     * Each cache field is null until first built or after a destroy, and every provide method
     * tests it for null to decide whether to build.
     */
    private ConfigComponent mConfigComponent;
    private SessionComponent mSessionComponent;
    private LoadingComponent mLoadingComponent;
    private LoginComponent mLoginComponent;

    private RegistrationComponent mRegistrationComponent;
    private MapComponent mMapComponent;
    private OrderCompleteComponent mOrderCompleteComponent;
    private MyTripsComponent mMyTripsComponent;
    private OrderDetailsComponent mOrderDetailsComponent;
    /**
     * Also cleared by destroySessionComponent, so this one cannot outlive the session it was built
     * from.
     */
    private RegionSelectionComponent mRegionSelectionComponent;

    private Injector() {
        // private constructor
    }

    public static Injector getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces any earlier application component; child components already cached keep the one
     * they were built from until they are destroyed.
     */
    public void buildApplicationComponent(Application application) {
        mApplicationComponent = DaggerApplicationComponent
                .builder()
                .applicationModule(new ApplicationModule(application))
                .build();
        Log.d("lanvavex", "ApplicationComponent built");
    }

    /**
     * Returns null until buildApplicationComponent has run.
     */
    public ApplicationComponent provideApplicationComponent() {
        // Application Component will be never destroyed
        return mApplicationComponent;
    }

    public ConfigComponent provideConfigComponent() {
        if (mConfigComponent == null) {
            // If the application component has not been built yet, this dereferences null and
            // throws NullPointerException.
            mConfigComponent = provideApplicationComponent().plusConfigComponent(new ConfigModule());
            Log.d("lanvavex", "ConfigComponent built");
        }
        return mConfigComponent;
    }

    public void destroyConfigComponent() {
        mConfigComponent = null;
        Log.d("lanvavex", "ConfigComponent destroyed");
        // Cascades, so the session component and every screen component built on this config are
        // dropped with it.
        destroySessionComponent();
    }

    /**
     * Also builds the config component if it was destroyed or never requested.
     */
    public SessionComponent provideSessionComponent() {
        if (mSessionComponent == null) {
            mSessionComponent =
                    provideConfigComponent().plusSessionComponent(new SessionModule(), new SessionDomainModule());
            Log.d("lanvavex", "SessionComponent built");
        }
        return mSessionComponent;
    }

    private void destroySessionComponent() {
        // Cleans the outgoing session's repository before the reference is dropped; the null check
        // lets a repeated destroy pass through harmlessly.
        if (mSessionComponent!= null) mSessionComponent.getSessionRepository().clean();
        mSessionComponent = null;
        Log.d("lanvavex", "SessionComponent destroyed");
        // Every screen component was created from the session component, so each is cleared here
        // as well.
        destroyLoadingComponent();
        destroyLoginComponent();
        destroyRegistrationComponent();
        destroyMapComponent();
        destroyOrderCompleteComponent();
        destroyMyTripsComponent();
        destroyOrderDetailsComponent();
        mRegionSelectionComponent = null;
    }

    /**
     * Follows the same pattern as the other screen providers: the first call builds from the
     * session component, and later calls return the cached one until destroyLoadingComponent or a
     * session teardown.
     */
    public LoadingComponent provideLoadingComponent() {
        if (mLoadingComponent == null) {
            mLoadingComponent = provideSessionComponent().plusLoadingComponent(new LoadingModule());
            Log.d("lanvavex", "LoadingComponent built");
        }
        return mLoadingComponent;
    }

    /**
     * Drops only this level; its parents stay cached, so the next provide call rebuilds just this
     * component.
     */
    public void destroyLoadingComponent() {
        mLoadingComponent = null;
        Log.d("lanvavex", "LoadingComponent destroyed");
    }

    public LoginComponent provideLoginComponent() {
        if (mLoginComponent == null) {
            mLoginComponent = provideSessionComponent().plusLoginComponent(new LoginModule());
            Log.d("lanvavex", "LoginComponent built");
        }
        return mLoginComponent;
    }

    public void destroyLoginComponent() {
        mLoginComponent = null;
        Log.d("lanvavex", "LoginComponent destroyed");
    }

    public RegionSelectionComponent provideRegionSelectionComponent() {
        if (mRegionSelectionComponent == null) {
            mRegionSelectionComponent = provideSessionComponent().plusRegionSelectionComponent(new RegionSelectionModule());
            Log.d("lanvavex", "RegistrationComponent built");
        }
        return mRegionSelectionComponent;
    }

    public RegistrationComponent provideRegistrationComponent() {
        if (mRegistrationComponent == null) {
            mRegistrationComponent = provideSessionComponent().plusRegistrationComponent(new RegistrationModule());
            Log.d("lanvavex", "RegistrationComponent built");
        }
        return mRegistrationComponent;
    }

    public void destroyRegistrationComponent() {
        mRegistrationComponent = null;
        Log.d("lanvavex", "RegistrationComponent destroyed");
    }

    public MapComponent provideMapComponent() {
        if (mMapComponent == null) {
            mMapComponent = provideSessionComponent().plusMapComponent(new MapModule());
            Log.d("lanvavex", "MapComponent built");
        }
        return mMapComponent;
    }

    public void destroyMapComponent() {
        mMapComponent = null;
        Log.d("lanvavex", "MapComponent destroyed");
    }

    public OrderCompleteComponent provideOrderCompleteComponent() {
        if (mOrderCompleteComponent == null) {
            mOrderCompleteComponent = provideSessionComponent().plusOrderCompleteComponent(new OrderCompleteModule());
            Log.d("lanvavex", "OrderCompleteComponent built");
        }
        return mOrderCompleteComponent;
    }

    public void destroyOrderCompleteComponent() {
        mOrderCompleteComponent = null;
        Log.d("lanvavex", "OrderCompleteComponent destroyed");
    }

    public MyTripsComponent provideMyTripsComponent() {
        if (mMyTripsComponent == null) {
            mMyTripsComponent = provideSessionComponent().plusMyTripsComponent(new MyTripsModule());
            Log.d("lanvavex", "MyTripsComponent built");
        }
        return mMyTripsComponent;
    }

    public void destroyMyTripsComponent() {
        mMyTripsComponent = null;
        Log.d("lanvavex", "MyTripsComponent destroyed");
    }

    /**
     * orderId is used only when building; while a component is cached, later calls get it back
     * with the id it was first built with, whatever orderId they pass, until
     * destroyOrderDetailsComponent or a session teardown clears it.
     */
    public OrderDetailsComponent provideOrderDetailsComponent(String orderId) {
        if (mOrderDetailsComponent == null) {
            mOrderDetailsComponent = provideSessionComponent().plusOrderDetailsComponent(new OrderDetailsModule(orderId));
            Log.d("lanvavex", "OrderDetailsComponent built");
        }
        return mOrderDetailsComponent;
    }

    public void destroyOrderDetailsComponent() {
        mOrderDetailsComponent = null;
        Log.d("lanvavex", "OrderDetailsComponent destroyed");
    }

    // without storing
    public CarReportComponent provideCarReportComponent() {
        Log.d("lanvavex", "CarReportComponent destroyed");
        // Each call returns a new component from the current session component, so separate
        // callers never share one and no destroy call applies.
        return provideSessionComponent().plusCarReportComponent(new CarReportModule());
    }
}
