// Stand-in for Firebase Storage (com.google.firebase:firebase-storage): told how far an upload got.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
	void onProgress(ProgressT snapshot);
}
