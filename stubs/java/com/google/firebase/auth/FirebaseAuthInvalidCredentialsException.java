// Stand-in for Firebase Auth (com.google.firebase:firebase-auth): a wrong password, a wrong or unknown
// phone verification code, a badly formed email or phone number, or a too weak password.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
	public FirebaseAuthInvalidCredentialsException(String errorCode, String detailMessage) {
		super(errorCode, detailMessage);
	}
}
