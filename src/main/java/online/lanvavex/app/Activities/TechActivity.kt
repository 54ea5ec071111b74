package online.lanvavex.app.Activities

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import online.lanvavex.app.R
import online.lanvavex.app.presentation.di.Injector

/**
 * Tech menu: points the app at another backend and switches translation codes and beta functions.
 * The values live in the user settings (isTechMenuEnable, techBASEUrl, translationCodes, beta);
 * applying them drops the config component and restarts from LoadingActivity, as the region switch
 * of the map does.
 */
class TechActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tech)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.tech_menu_title)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        // The settings repository belongs to the application component, so the stored values
        // outlive the restart below.
        val userSettingsRepository = Injector.getInstance().provideApplicationComponent().userSettingsRepository

        val techModeSwitch = findViewById<Switch>(R.id.techModeSwitch)
        val baseUrlEditText = findViewById<EditText>(R.id.techBaseUrlEditText)
        val translationCodesSwitch = findViewById<Switch>(R.id.techTranslationCodesSwitch)
        val betaSwitch = findViewById<Switch>(R.id.techBetaSwitch)

        // The fields start from the stored values, so applying without edits keeps them.
        techModeSwitch.isChecked = userSettingsRepository.getIsTechModeEnabled()
        baseUrlEditText.setText(userSettingsRepository.getTechBaseUrl())
        translationCodesSwitch.isChecked = userSettingsRepository.isShowTranslationCodes()
        betaSwitch.isChecked = userSettingsRepository.isBetaFunctionsEnabled()

        findViewById<Button>(R.id.techApplyButton).setOnClickListener {
            // Spaces and trailing slashes are removed, e.g. " a/b// " becomes "a/b".
            val baseUrl = baseUrlEditText.text.toString().trim().trimEnd('/')
            // Only the address of a server in use is checked; an unused one is stored as typed.
            if (techModeSwitch.isChecked && !(baseUrl.startsWith("http://") || baseUrl.startsWith("https://"))) {
                baseUrlEditText.error = getString(R.string.tech_menu_invalid_address)
                return@setOnClickListener
            }

            // Everything is saved before the restart, because the new config component reads it.
            userSettingsRepository.setIsTechModeEnabled(techModeSwitch.isChecked)
            userSettingsRepository.setTechBaseUrl(baseUrl)
            userSettingsRepository.setShowTranslationCodes(translationCodesSwitch.isChecked)
            userSettingsRepository.setBetaFunctionsEnabled(betaSwitch.isChecked)

            // The config component (and the session built on it) is made again on the next screen;
            // ConfigModule then reads the tech mode and address stored here.
            Injector.getInstance().destroyConfigComponent()
            startActivity(LoadingActivity.newIntent().apply {
                // Clearing the task drops every screen built on the old config. CLEAR_TASK only
                // takes effect together with NEW_TASK.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            })
            // Closes this screen too; the restart above does not do that by itself.
            finish()
        }
    }
}
