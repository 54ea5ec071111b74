/*
 * Acts as a pass-through entry screen: it shows its layout, starts the AppsFlyer SDK with this
 * activity, then opens the loading screen and finishes, so Back skips it.
 */
package online.lanvavex.app.Activities;

import android.content.Intent;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;

import online.lanvavex.app.R;

public class DeepLinkDefaultActivity extends BaseLanvavexActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_deep_link_default);

        AppsFlyerLib.getInstance().start(this);

        Intent loadingIntent = LoadingActivity.Companion.newIntent();
        startActivity(loadingIntent);
        finish();
    }
}
