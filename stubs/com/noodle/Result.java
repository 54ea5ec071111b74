// Stand-in for Noodle (com.noodle), which Maven Central does not serve: a store operation that runs when subscribed to.
package com.noodle;

import java.util.concurrent.Callable;

import io.reactivex.Observable;

public class Result<T> {
    private final Callable<T> operation;

    Result(Callable<T> operation) {
        this.operation = operation;
    }

    /** Runs the operation on subscribe; a null value ends in a NullPointerException, as in RxJava. */
    public Observable<T> toRxObservable() {
        return Observable.fromCallable(operation);
    }
}
