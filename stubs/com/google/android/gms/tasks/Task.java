// Stand-in for Google Play services' Task (com.google.android.gms.tasks), a sign-in service: an
// already completed task that hands its result, or its failure, to each listener as it is added.
package com.google.android.gms.tasks;

public final class Task<T> {
    private final T result;
    private final Exception failure;

    public Task(T result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (failure == null) {
            // This stub runs the listener at once on the caller's thread, while Play services
            // posts a completed task's listeners to the main thread.
            listener.onSuccess(result);
        }
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (failure != null) {
            listener.onFailure(failure);
        }
        return this;
    }
}
