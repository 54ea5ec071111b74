/*
 * Reads an install referrer string from a broadcast and stores a promo code from it in
 * UserSettingsRepository, which the constructor fills from the application component. A referrer
 * containing "promoCode-" stores the text after that marker. Any other referrer is split on the
 * URL-encoded af_sub1 parameter; it stores up to six characters of the tail and restarts the app
 * at LoadingActivity, flagged for referrer registration.
 */
package online.lanvavex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import javax.inject.Inject;

import online.lanvavex.app.Activities.LoadingActivity;
import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.presentation.di.Injector;

public class InstallReferrerReceiver extends BroadcastReceiver {
    @Inject
    UserSettingsRepository mUserSettingsRepository;

    public InstallReferrerReceiver() {
        // The injection must run here because the system creates receivers through this
        // no-argument constructor.
        Injector.getInstance().provideApplicationComponent().inject(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        Log.d("lanvavex", "Referrer received: " + referrer);

        if (referrer != null) {
            if (referrer.contains("promoCode-")) {
                // Exactly two tokens are required. "xpromoCode-ABC" splits into ["x", "ABC"] and
                // stores "ABC". A second marker gives three tokens, and nothing is stored.
                String[] tokens = referrer.split("promoCode-");
                if (tokens.length == 2) {
                    mUserSettingsRepository.setReferrerPromo(tokens[1]);
                }
            } else {
                String[] tokens = referrer.split("%26af_sub1%3D");
                if (tokens.length == 2) {
                    // Keeps the first 6 characters, or the whole tail if it is shorter.
                    String promo = tokens[1].substring(0, Math.min(6, tokens[1].length()));
                    mUserSettingsRepository.setReferrerPromo(promo);

                    Intent startIntent = LoadingActivity.Companion.newIntent();
                    startIntent.putExtra("referrerRegistration", true);
                    // NEW_TASK is needed because a receiver's context is not an activity, and
                    // CLEAR_TASK wipes the existing task so the loading screen starts fresh.
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    context.startActivity(startIntent);
                }
            }
        }
    }
}
