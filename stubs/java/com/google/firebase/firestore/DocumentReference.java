// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore): the path of one document.
// set replaces it (or, with SetOptions.merge(), keeps the fields the data does not name), update
// changes named fields (dotted names reach into maps) and fails with NOT_FOUND if the document does
// not exist, delete removes it (its subcollections stay, as in Firestore).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Every task returned here is already complete when the call returns, because the read or write is
 * done in memory at once; Firestore's tasks finish later.
 */
public class DocumentReference {
	final FirebaseFirestore firestore;
	final String path;

	DocumentReference(FirebaseFirestore firestore, String path) {
		this.firestore = firestore;
		this.path = path;
	}

	public String getId() {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public CollectionReference collection(String collectionPath) {
		return new CollectionReference(firestore, FirebaseFirestore.checkPath(path + "/" + collectionPath, true));
	}

	public Task<Void> set(Object data) {
		firestore.write(path, asMap(data));
		return Tasks.forResult(null);
	}

	public Task<Void> set(Object data, SetOptions options) {
		Map<String, Object> fields = asMap(data);
		synchronized (firestore) {
			Map<String, Object> merged = firestore.read(path);
			if (merged == null) merged = new LinkedHashMap<>();
			FirebaseFirestore.merge(merged, fields);
			firestore.write(path, merged);
		}
		return Tasks.forResult(null);
	}

	public Task<Void> update(Map<String, Object> data) {
		Map<String, Object> fields = FirebaseFirestore.copyMap(data);
		synchronized (firestore) {
			Map<String, Object> updated = firestore.read(path);
			if (updated == null) {
				return Tasks.forException(new FirebaseFirestoreException("No document to update: " + path,
						FirebaseFirestoreException.Code.NOT_FOUND));
			}
			for (Map.Entry<String, Object> field : fields.entrySet()) {
				FirebaseFirestore.put(updated, field.getKey(), field.getValue());
			}
			firestore.write(path, updated);
		}
		return Tasks.forResult(null);
	}

	public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
		if (moreFieldsAndValues.length % 2 != 0) {
			throw new IllegalArgumentException("Missing value in call to update(). There must be an even number of arguments that alternate between field names and values");
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put(field, value);
		for (int i = 0; i < moreFieldsAndValues.length; i += 2) {
			data.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
		}
		return update(data);
	}

	public Task<DocumentSnapshot> get() {
		return Tasks.forResult(new DocumentSnapshot(this, firestore.read(path)));
	}

	public Task<Void> delete() {
		firestore.write(path, null);
		return Tasks.forResult(null);
	}

	public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
		return firestore.watch(new FirebaseFirestore.Watch<DocumentSnapshot>(listener) {
			@Override
			DocumentSnapshot snapshot(Object[] key) {
				Map<String, Object> data = firestore.read(path);
				key[0] = data;
				return new DocumentSnapshot(DocumentReference.this, data);
			}
		});
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof DocumentReference && ((DocumentReference) other).path.equals(path);
	}

	@Override
	public int hashCode() {
		return path.hashCode();
	}

	/**
	 * Only a Map is accepted here, and anything else throws IllegalArgumentException. Firestore's
	 * set also takes plain Java objects and stores their properties as fields.
	 */
	private static Map<String, Object> asMap(Object data) {
		if (!(data instanceof Map)) {
			throw new IllegalArgumentException("Only maps of fields can be stored here, not " + data);
		}
		return FirebaseFirestore.copyMap((Map<?, ?>) data);
	}
}
