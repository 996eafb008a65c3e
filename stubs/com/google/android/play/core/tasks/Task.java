/*
 * Stand-in for Google Play Core's Task (not served by Maven Central): the outcome of a request the
 * stand-in store has already answered. A listener added afterwards is called at once with that
 * outcome. Only the members the app calls are declared here.
 */
package com.google.android.play.core.tasks;

public class Task<T> {

	private final T result;
	private final Exception failure;

	/** A finished task: failure null means it succeeded with result. */
	public Task(T result, Exception failure) {
		this.result = result;
		this.failure = failure;
	}

	public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
		if (failure == null)
			listener.onSuccess(result);
		return this;
	}

	public Task<T> addOnFailureListener(OnFailureListener listener) {
		if (failure != null)
			listener.onFailure(failure);
		return this;
	}
}
