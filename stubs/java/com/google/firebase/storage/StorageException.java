// Stand-in for Firebase Storage (com.google.firebase:firebase-storage): why a storage task failed
// (ERROR_OBJECT_NOT_FOUND for a missing object, ERROR_UNKNOWN for a file that could not be read or
// written).
package com.google.firebase.storage;

import com.google.firebase.FirebaseException;

public class StorageException extends FirebaseException {
	public static final int ERROR_UNKNOWN = -13000;
	public static final int ERROR_OBJECT_NOT_FOUND = -13010;

	private final int errorCode;

	StorageException(int errorCode, String message, Throwable cause) {
		super(message);
		this.errorCode = errorCode;
		if (cause != null) initCause(cause);
	}

	public int getErrorCode() {
		return errorCode;
	}
}
