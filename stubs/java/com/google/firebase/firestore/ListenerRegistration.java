// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore): a snapshot listener that
// remove() stops.
package com.google.firebase.firestore;

public interface ListenerRegistration {
	void remove();
}
