// Stand-in for Firebase Auth (com.google.firebase:firebase-auth): builds the email + password
// credential that FirebaseUser.reauthenticate and FirebaseAuth.signInWithCredential check.
package com.google.firebase.auth;

public class EmailAuthProvider {
	private EmailAuthProvider() {
	}

	public static AuthCredential getCredential(String email, String password) {
		return new AuthCredential(email, password);
	}
}
