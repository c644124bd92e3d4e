// Stand-in for Firebase Auth (com.google.firebase:firebase-auth) phone sign-in. No SMS can be sent
// here: verifyPhoneNumber makes a random 6-digit code for the number, keeps it and writes it to the
// log (tag PhoneAuthProvider, "SMS code for <number>: <code>") where the person running the app reads
// it; codeSentTo(number) gives it to a test. onCodeSent gets the verification id on the main thread.
// getCredential(id, code) + FirebaseAuth.signInWithCredential succeed only with that code; anything
// else fails with FirebaseAuthInvalidCredentialsException. A number not in +<country><number> form
// gets onVerificationFailed(FirebaseAuthInvalidCredentialsException).
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class PhoneAuthProvider {
	private static final String TAG = "PhoneAuthProvider";
	private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
	private static final Pattern E164 = Pattern.compile("\\+[1-9][0-9]{6,14}");
	private static final SecureRandom RANDOM = new SecureRandom();

	/** verification id -> {phone number, code} */
	private static final Map<String, String[]> sent = new HashMap<>();
	/** phone number -> last code sent to it */
	private static final Map<String, String> lastCode = new HashMap<>();

	public static class ForceResendingToken {
		ForceResendingToken() {
		}
	}

	public abstract static class OnVerificationStateChangedCallbacks {
		public abstract void onVerificationCompleted(PhoneAuthCredential credential);

		public abstract void onVerificationFailed(FirebaseException e);

		public void onCodeSent(String verificationId, ForceResendingToken token) {
		}
	}

	private PhoneAuthProvider() {
	}

	public static PhoneAuthProvider getInstance() {
		return INSTANCE;
	}

	public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit, Activity activity,
			final OnVerificationStateChangedCallbacks callbacks) {
		Handler main = new Handler(Looper.getMainLooper());
		if (phoneNumber == null || !E164.matcher(phoneNumber).matches()) {
			final FirebaseException error = new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_PHONE_NUMBER",
					"The format of the phone number provided is incorrect. Please enter the phone number in E.164 "
							+ "format: [+][country code][subscriber number including area code].");
			main.post(new Runnable() {
				@Override
				public void run() {
					callbacks.onVerificationFailed(error);
				}
			});
			return;
		}
		final String verificationId = UUID.randomUUID().toString();
		String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
		synchronized (PhoneAuthProvider.class) {
			sent.put(verificationId, new String[] {phoneNumber, code});
			lastCode.put(phoneNumber, code);
		}
		Log.i(TAG, "SMS code for " + phoneNumber + ": " + code);
		main.post(new Runnable() {
			@Override
			public void run() {
				callbacks.onCodeSent(verificationId, new ForceResendingToken());
			}
		});
	}

	public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
		return new PhoneAuthCredential(verificationId, smsCode);
	}

	/** The last code "sent" to phoneNumber, or null if none was. */
	public static synchronized String codeSentTo(String phoneNumber) {
		return lastCode.get(phoneNumber);
	}

	/** The phone number the credential proves, or null if its id is unknown or its code wrong. */
	static synchronized String phoneVerifiedBy(PhoneAuthCredential credential) {
		String[] entry = credential.verificationId == null ? null : sent.get(credential.verificationId);
		if (entry == null || !entry[1].equals(credential.smsCode)) return null;
		return entry[0];
	}
}
