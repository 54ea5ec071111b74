/*
 * Unchecked cast to T; because of erasure, a wrong type fails only where used.
 */
package online.lanvavex.app.presentation.activity.chatRegistration

import io.reactivex.functions.Function

@Suppress("UNCHECKED_CAST")
class MapSuccess2<T, R> : Function<Any, T> {
    override fun apply(it: Any) = it as T
}
