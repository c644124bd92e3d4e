// Stand-in for Firebase Auth (com.google.firebase:firebase-auth): what a user proves who they are with.
// EmailAuthProvider.getCredential makes an email + password one; PhoneAuthProvider.getCredential makes
// a PhoneAuthCredential. FirebaseAuth checks them against its accounts.
package com.google.firebase.auth;

public class AuthCredential {
	final String email;
	final String password;

	AuthCredential(String email, String password) {
		this.email = email;
		this.password = password;
	}
}
