// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore): one document as it was when
// read (data null when it does not exist). Field names may be dotted paths into nested maps.
// Whole numbers read back as Long, like Firestore's.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
	private final DocumentReference reference;
	private final Map<String, Object> data;

	DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
		this.reference = reference;
		this.data = data;
	}

	public boolean exists() {
		return data != null;
	}

	public String getId() {
		return reference.getId();
	}

	public DocumentReference getReference() {
		return reference;
	}

	/** A copy of the fields, or null if the document does not exist. */
	public Map<String, Object> getData() {
		return data == null ? null : FirebaseFirestore.copyMap(data);
	}

	public Object get(String field) {
		Object value = FirebaseFirestore.field(data, field);
		return value == FirebaseFirestore.MISSING ? null : FirebaseFirestore.copy(value);
	}

	public String getString(String field) {
		Object value = get(field);
		if (value != null && !(value instanceof String)) {
			throw new RuntimeException("Field '" + field + "' is not a java.lang.String");
		}
		return (String) value;
	}

	public Long getLong(String field) {
		Object value = get(field);
		if (value != null && !(value instanceof Number)) {
			throw new RuntimeException("Field '" + field + "' is not a java.lang.Number");
		}
		return value == null ? null : ((Number) value).longValue();
	}
}
