// Stand-in for Firebase Storage (com.google.firebase:firebase-storage): an upload of one object. The
// bytes are written to the object's file when the task is made (through a temporary file, so a reader
// never sees half an object); the task then succeeds with a TaskSnapshot or fails with the
// StorageException. It is a play-services Task (listeners on the main thread); a progress listener
// hears the finished upload once.
package com.google.firebase.storage;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Executor;

/**
 * Imitates Firebase's UploadTask as a task that is already finished: the constructor does the
 * whole write at once, and every Task method is answered by a completed inner task. Firebase's
 * UploadTask is a StorageTask that runs in the background and can be paused, resumed or cancelled;
 * this stub has none of those controls, so isCanceled is never true.
 */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {
	private final Task<TaskSnapshot> task;
	private final TaskSnapshot snapshot;

	public static class TaskSnapshot {
		private final long bytes;

		TaskSnapshot(long bytes) {
			this.bytes = bytes;
		}

		/**
		 * This stub reports the full length from the start, and getTotalByteCount gives the same
		 * number. In Firebase, the bytes transferred rise while the upload runs.
		 */
		public long getBytesTransferred() {
			return bytes;
		}

		public long getTotalByteCount() {
			return bytes;
		}

		/** The whole object goes in one write here, so there is no resumable session: null. */
		public Uri getUploadSessionUri() {
			return null;
		}
	}

	UploadTask(File target, byte[] bytes, IOException readError) {
		IOException error = readError;
		if (error == null) {
			try {
				File parent = target.getParentFile();
				if (parent != null) Files.createDirectories(parent.toPath());
				File temp = File.createTempFile(".upload", ".part", parent);
				try {
					Files.write(temp.toPath(), bytes);
					Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING,
							StandardCopyOption.ATOMIC_MOVE);
				} finally {
					Files.deleteIfExists(temp.toPath());
				}
			} catch (IOException e) {
				error = e;
			}
		}
		if (error == null) {
			snapshot = new TaskSnapshot(bytes.length);
			task = Tasks.forResult(snapshot);
		} else {
			snapshot = null;
			// This stub turns every failure, whatever its cause, into ERROR_UNKNOWN. Firebase
			// chooses among several codes, such as ERROR_QUOTA_EXCEEDED or
			// ERROR_NOT_AUTHENTICATED.
			task = Tasks.forException(new StorageException(StorageException.ERROR_UNKNOWN,
					"Upload failed: " + error.getMessage(), error));
		}
	}

	public UploadTask addOnProgressListener(final OnProgressListener<? super TaskSnapshot> listener) {
		if (snapshot != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onProgress(snapshot);
				}
			});
		}
		return this;
	}

	// Task, answered by the finished task underneath.

	@Override
	public boolean isComplete() {
		return task.isComplete();
	}

	@Override
	public boolean isSuccessful() {
		return task.isSuccessful();
	}

	@Override
	public boolean isCanceled() {
		return task.isCanceled();
	}

	@Override
	public TaskSnapshot getResult() {
		return task.getResult();
	}

	@Override
	public <X extends Throwable> TaskSnapshot getResult(Class<X> type) throws X {
		return task.getResult(type);
	}

	@Override
	public Exception getException() {
		return task.getException();
	}

	@Override
	public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
		task.addOnSuccessListener(listener);
		return this;
	}

	@Override
	public UploadTask addOnSuccessListener(Executor executor, OnSuccessListener<? super TaskSnapshot> listener) {
		task.addOnSuccessListener(executor, listener);
		return this;
	}

	@Override
	public UploadTask addOnSuccessListener(Activity activity, OnSuccessListener<? super TaskSnapshot> listener) {
		task.addOnSuccessListener(activity, listener);
		return this;
	}

	@Override
	public UploadTask addOnFailureListener(OnFailureListener listener) {
		task.addOnFailureListener(listener);
		return this;
	}

	@Override
	public UploadTask addOnFailureListener(Executor executor, OnFailureListener listener) {
		task.addOnFailureListener(executor, listener);
		return this;
	}

	@Override
	public UploadTask addOnFailureListener(Activity activity, OnFailureListener listener) {
		task.addOnFailureListener(activity, listener);
		return this;
	}

	@Override
	public UploadTask addOnCompleteListener(OnCompleteListener<TaskSnapshot> listener) {
		task.addOnCompleteListener(listener);
		return this;
	}

	@Override
	public UploadTask addOnCompleteListener(Executor executor, OnCompleteListener<TaskSnapshot> listener) {
		task.addOnCompleteListener(executor, listener);
		return this;
	}

	@Override
	public UploadTask addOnCompleteListener(Activity activity, OnCompleteListener<TaskSnapshot> listener) {
		task.addOnCompleteListener(activity, listener);
		return this;
	}

	@Override
	public UploadTask addOnCanceledListener(OnCanceledListener listener) {
		task.addOnCanceledListener(listener);
		return this;
	}

	@Override
	public UploadTask addOnCanceledListener(Executor executor, OnCanceledListener listener) {
		task.addOnCanceledListener(executor, listener);
		return this;
	}

	@Override
	public UploadTask addOnCanceledListener(Activity activity, OnCanceledListener listener) {
		task.addOnCanceledListener(activity, listener);
		return this;
	}

	@Override
	public <R> Task<R> continueWith(Continuation<TaskSnapshot, R> continuation) {
		return task.continueWith(continuation);
	}

	@Override
	public <R> Task<R> continueWith(Executor executor, Continuation<TaskSnapshot, R> continuation) {
		return task.continueWith(executor, continuation);
	}

	@Override
	public <R> Task<R> continueWithTask(Continuation<TaskSnapshot, Task<R>> continuation) {
		return task.continueWithTask(continuation);
	}

	@Override
	public <R> Task<R> continueWithTask(Executor executor, Continuation<TaskSnapshot, Task<R>> continuation) {
		return task.continueWithTask(executor, continuation);
	}

	@Override
	public <R> Task<R> onSuccessTask(SuccessContinuation<TaskSnapshot, R> continuation) {
		return task.onSuccessTask(continuation);
	}

	@Override
	public <R> Task<R> onSuccessTask(Executor executor, SuccessContinuation<TaskSnapshot, R> continuation) {
		return task.onSuccessTask(executor, continuation);
	}
}
