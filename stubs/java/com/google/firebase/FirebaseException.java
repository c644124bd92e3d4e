// Stand-in for Firebase (com.google.firebase:firebase-common): the base of the errors that the
// Auth, Storage and Firestore stand-ins in stubs/ report.
package com.google.firebase;

public class FirebaseException extends Exception {
	public FirebaseException(String message) {
		super(message);
	}
}
