/*
 * Lets the user pick a service location grouped by country. onCreate inflates the list and reads
 * the isAuth extra, and the presenter calls initListRegion to fill mCurrentList and attach the
 * adapter. Private locations are left out. Tapping a location sets the global base URL and the
 * saved city, then starts LoadingActivity and closes this screen.
 */
package online.lanvavex.app.presentation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import online.lanvavex.app.Activities.LoadingActivity;
import online.lanvavex.app.Constants;
import online.lanvavex.app.DataModels.Country;
import online.lanvavex.app.DataModels.Location;
import online.lanvavex.app.Preferences;
import online.lanvavex.app.R;
import online.lanvavex.app.presentation.di.Injector;
import online.lanvavex.app.presentation.presenter.RegionSelectionAdapter;
import online.lanvavex.app.presentation.presenter.RegionSelectionPresenter;
import online.lanvavex.app.presentation.view.RegionSelectionView;

public class RegionSelectionActivity extends BaseLanvavexMvpActivity implements RegionSelectionView {
    private RecyclerView mRecyclerView;
    public RegionSelectionPresenter mRegionPresenter;
    /**
     * Shared by initListRegion and the click handler; tap positions are resolved against this list
     * in this order.
     */
    List<Country> mCurrentList = new ArrayList<>();
    private boolean isAuth = false;

    public RegionSelectionPresenter providePresenter() {
        return Injector.getInstance().provideRegionSelectionComponent().getRegionSelectionPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldAbort()) {
            return;
        }
        setContentView(R.layout.region_selection_activity);

        // Defaults to false when the extra is missing, which changes what back does.
        isAuth = getIntent().getBooleanExtra("isAuth", false);

        mRecyclerView = findViewById(R.id.recycler_region_selection);
    }

    @Override
    public void onBackPressed() {
        // Without isAuth, back sends the user to the home screen instead of closing the activity,
        // so this screen cannot be left by going back.
        if(isAuth) {
            super.onBackPressed();
        }
        else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void initListRegion(boolean forSplashScreenHandler) {
        // When called for the splash handler, no countries are added here, and the adapter shows
        // whatever mCurrentList already holds.
        if(!forSplashScreenHandler) {
            for (Country country : Constants.countries) {
                // A copy with an empty location list keeps the shared Constants.countries entries
                // unchanged while private locations are filtered out.
                Country publicCountry = new Country(country.getId(), country.getName(), new ArrayList<>());

                for (Location location : country.getLocations()) {
                    if (!location.isPrivate()) {
                        publicCountry.getLocations().add(location);
                    }
                }

                mCurrentList.add(publicCountry);
            }
        }

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        String language = getApplicationContext().getResources().getConfiguration().locale.getLanguage();
        // Positions count one header row per country followed by its locations
        Function1<View, Unit> onItemSelect = s -> {
            // Adapter positions count one header row per country, followed by its locations. With
            // country A having 2 locations and B having 3, position 0 is A's header, 1–2 are A's
            // locations, 3 is B's header and 4–6 are B's. Tapping 5 skips A (5 < 0+2+1 fails),
            // moves currentPosition to 3, matches B (5 > 3 and 5 < 7), and picks B's location at
            // index 5-3-1 = 1. Headers and NO_POSITION (-1) match no country. The loop does not
            // stop after a match, but later ranges cannot contain the same position.
            int selectedItemPosition = mRecyclerView.getChildAdapterPosition(s);
            int currentPosition = 0;
            for (Country country : mCurrentList) {
                if (selectedItemPosition > currentPosition &&
                        (country.getLocations().size() + currentPosition + 1) > selectedItemPosition) {
                    Location location = country.getLocations().get(selectedItemPosition - currentPosition - 1);
                    // The chosen location's URL becomes the global base URL and its id is saved
                    // before LoadingActivity starts.
                    Constants.baseUrl = location.getUrl();
                    Preferences.INSTANCE.setCity(location.getId());

                    Intent intent = LoadingActivity.Companion.newIntent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
                currentPosition += country.getLocations().size() + 1;
            }
            return Unit.INSTANCE;
        };
        RecyclerView.Adapter adapter = new RegionSelectionAdapter(mCurrentList, language, onItemSelect);
        mRecyclerView.setAdapter(adapter);
    }
}
