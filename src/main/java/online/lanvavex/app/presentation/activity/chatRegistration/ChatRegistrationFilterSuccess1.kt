/*
 * An Rx predicate that passes only Result.Success values, whatever their type argument.
 */
package online.lanvavex.app.presentation.activity.chatRegistration

import io.reactivex.functions.Predicate

import online.lanvavex.app.data.net.BackendServiceKt.Result

class FilterSuccess1<T> : Predicate<Any> {
    override fun test(it: Any) = it is Result.Success<*>
}
