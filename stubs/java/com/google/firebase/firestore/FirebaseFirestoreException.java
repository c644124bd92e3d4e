// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore): a refused read or write,
// e.g. NOT_FOUND for an update of a document that does not exist.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
	public enum Code {
		NOT_FOUND
	}

	private final Code code;

	public FirebaseFirestoreException(String detailMessage, Code code) {
		super(detailMessage);
		this.code = code;
	}

	public Code getCode() {
		return code;
	}
}
