// Stand-in for Firebase Storage (com.google.firebase:firebase-storage), a file store that can't be had
// here: a small working replacement that keeps each object as a file under one local folder, the
// setting storage.dir (stubs.Settings). An object's download URL is stubs.Settings.backendUrl() +
// "storage/" + its path + "?alt=media&token=" + the time it was last written; the backend replacement
// (stubs/java/backend) serves that folder there.
package com.google.firebase.storage;

import java.io.File;

import stubs.Settings;

public class FirebaseStorage {
	private static final FirebaseStorage INSTANCE = new FirebaseStorage();

	private FirebaseStorage() {
	}

	public static FirebaseStorage getInstance() {
		return INSTANCE;
	}

	public StorageReference getReference() {
		return new StorageReference("");
	}

	/** A gs://bucket/path address: the bucket is dropped, the path kept. */
	public StorageReference getReferenceFromUrl(String url) {
		if (url == null || !url.startsWith("gs://")) {
			throw new IllegalArgumentException("The storage Uri could not be parsed: " + url);
		}
		String rest = url.substring("gs://".length());
		int slash = rest.indexOf('/');
		return new StorageReference(slash < 0 ? "" : rest.substring(slash + 1));
	}

	/** The folder that holds the objects. */
	static File folder() {
		String dir = Settings.get("storage.dir");
		if (dir == null || dir.trim().isEmpty()) throw new IllegalStateException("Setting storage.dir is not set");
		return new File(dir);
	}
}
