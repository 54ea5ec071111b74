/*
 * Global developer switches: a tech-mode flag and a base URL.
 */
package online.lanvavex.app

object DevConfig {
    @JvmStatic
    var isTechModeEnabled = false;

    @JvmField
    var baseUrl = "https://test.fleetapp.example";
}
