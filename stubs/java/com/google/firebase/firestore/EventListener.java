// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore): hears a snapshot listener's
// snapshots, on the main thread.
package com.google.firebase.firestore;

public interface EventListener<T> {
	void onEvent(T value, FirebaseFirestoreException error);
}
