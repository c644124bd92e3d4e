// Stand-in for Firebase Auth (com.google.firebase:firebase-auth): the signed-in account of the
// FirebaseAuth stand-in. reauthenticate checks a credential against the account; updatePassword
// changes the password that later sign-ins need.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
	private final FirebaseAuth auth;
	private final FirebaseAuth.Account account;

	FirebaseUser(FirebaseAuth auth, FirebaseAuth.Account account) {
		this.auth = auth;
		this.account = account;
	}

	public String getUid() {
		return account.uid;
	}

	public String getEmail() {
		return account.email;
	}

	public Task<Void> reauthenticate(AuthCredential credential) {
		Exception error = auth.check(account, credential);
		return error == null ? Tasks.<Void>forResult(null) : Tasks.<Void>forException(error);
	}

	public Task<Void> updatePassword(String password) {
		Exception error = auth.changePassword(account, password);
		return error == null ? Tasks.<Void>forResult(null) : Tasks.<Void>forException(error);
	}
}
