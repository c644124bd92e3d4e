// Stand-in for Firebase (com.google.firebase:firebase-common): the error of a request refused for
// quota reasons. The Auth stand-in has no quota, so nothing here raises it; ResetEmail and
// UserAdsAndMessages test for it.
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {
	public FirebaseTooManyRequestsException(String message) {
		super(message);
	}
}
