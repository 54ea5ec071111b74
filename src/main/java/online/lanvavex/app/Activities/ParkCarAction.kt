/*
 * A no-argument action that forwards to the map presenter's park-car handler.
 */
package online.lanvavex.app.Activities

internal class ParkCarAction(private val activity: MapActivity): () -> Unit {
    override fun invoke() {
        activity.mapPresenter.onParkCarClick()
    }
}
