// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore): a collection of documents;
// as a Query it answers with all of them. document() and add() make a new document with a random id.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

public class CollectionReference extends Query {
	CollectionReference(FirebaseFirestore firestore, String path) {
		super(firestore, path, new ArrayList<Object[]>(), new ArrayList<Object[]>(), 0);
	}

	public String getId() {
		return collectionPath.substring(collectionPath.lastIndexOf('/') + 1);
	}

	public DocumentReference document(String documentPath) {
		Objects.requireNonNull(documentPath, "Provided document path must not be null.");
		return new DocumentReference(firestore, FirebaseFirestore.checkPath(collectionPath + "/" + documentPath, false));
	}

	public DocumentReference document() {
		return document(FirebaseFirestore.newId());
	}

	public Task<DocumentReference> add(Map<String, Object> data) {
		DocumentReference reference = document();
		firestore.write(reference.path, FirebaseFirestore.copyMap(data));
		return Tasks.forResult(reference);
	}
}
