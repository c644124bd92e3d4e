// Stand-in for Firebase Auth (com.google.firebase:firebase-auth): a verification id from
// PhoneAuthProvider.verifyPhoneNumber together with the code the user typed.
package com.google.firebase.auth;

public class PhoneAuthCredential extends AuthCredential {
	final String verificationId;
	final String smsCode;

	PhoneAuthCredential(String verificationId, String smsCode) {
		super(null, null);
		this.verificationId = verificationId;
		this.smsCode = smsCode;
	}

	@Override
	public String toString() {
		return "PhoneAuthCredential(" + verificationId + ")";
	}
}
