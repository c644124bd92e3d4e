// Stand-in for Firebase Auth (com.google.firebase:firebase-auth): a refused sign-in request, with the
// service's error code (e.g. ERROR_EMAIL_ALREADY_IN_USE, ERROR_USER_NOT_FOUND) and a readable message.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {
	private final String errorCode;

	public FirebaseAuthException(String errorCode, String detailMessage) {
		super(detailMessage);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
