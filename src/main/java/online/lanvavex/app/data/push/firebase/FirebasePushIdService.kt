/*
 * Wraps the Firebase instance-ID lookup in an RxJava Single: each subscription starts the lookup
 * and emits its token on success, or the task's exception on failure.
 */
package online.lanvavex.app.data.push.firebase

import com.google.firebase.iid.FirebaseInstanceId

import io.reactivex.Single

import online.lanvavex.app.data.push.PushIdService

class FirebasePushIdService : PushIdService {
    override fun getToken(): Single<String> {
        return Single.create<String> { emiter ->
            val task = FirebaseInstanceId.getInstance().instanceId
            task.addOnSuccessListener { result ->
                emiter.onSuccess(result.token)
            }.addOnFailureListener { emiter.onError(it) }
        }
    }
}
