/*
 * Supplies the device's current push token asynchronously.
 */
package online.lanvavex.app.data.push

import io.reactivex.Single

interface PushIdService {

    fun getToken(): Single<String>
}
