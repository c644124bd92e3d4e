// Stand-in for Firebase Storage (com.google.firebase:firebase-storage): the path of one object, kept as
// the file <storage.dir>/<path> (see FirebaseStorage). Uploads write the file, getDownloadUrl gives
// the backend replacement's address of it with a token, the file's last-modified time, so that the address
// changes when the object is written again, and delete removes it; a missing object fails the task with
// StorageException ERROR_OBJECT_NOT_FOUND. Task listeners run on the main thread.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import stubs.Settings;

public class StorageReference {
	private final String path;

	StorageReference(String path) {
		StringBuilder clean = new StringBuilder();
		for (String segment : path.split("/")) {
			if (segment.isEmpty()) continue;
			if (segment.equals("..") || segment.equals(".")) {
				throw new IllegalArgumentException("Invalid storage path: " + path);
			}
			if (clean.length() > 0) clean.append('/');
			clean.append(segment);
		}
		this.path = clean.toString();
	}

	public StorageReference child(String pathString) {
		return new StorageReference(path + "/" + pathString);
	}

	public UploadTask putBytes(byte[] bytes) {
		return new UploadTask(file(), bytes, null);
	}

	/** Uploads a local file (file:// address or plain path). */
	public UploadTask putFile(Uri uri) {
		byte[] bytes = null;
		IOException error = null;
		try {
			if (uri.getScheme() != null && !uri.getScheme().equals("file")) {
				throw new IOException("Only local files can be uploaded here: " + uri);
			}
			bytes = Files.readAllBytes(new File(uri.getPath()).toPath());
		} catch (IOException e) {
			error = e;
		}
		return new UploadTask(file(), bytes, error);
	}

	public Task<Uri> getDownloadUrl() {
		File file = file();
		if (!file.isFile()) return Tasks.forException(notFound());
		StringBuilder url = new StringBuilder(Settings.backendUrl()).append("storage");
		for (String segment : path.split("/")) url.append('/').append(Uri.encode(segment));
		url.append("?alt=media&token=").append(file.lastModified());
		return Tasks.forResult(Uri.parse(url.toString()));
	}

	public Task<Void> delete() {
		File file = file();
		if (!file.isFile()) return Tasks.forException(notFound());
		if (!file.delete()) {
			return Tasks.forException(new StorageException(StorageException.ERROR_UNKNOWN, "Could not delete " + path, null));
		}
		return Tasks.forResult(null);
	}

	private File file() {
		return new File(FirebaseStorage.folder(), path);
	}

	private StorageException notFound() {
		return new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, "Object does not exist at location: " + path, null);
	}
}
