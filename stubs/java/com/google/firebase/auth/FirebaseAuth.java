// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), a sign-in service that can't be had
// here. A plain in-memory account list (static, per process): email + password accounts made by
// createUserWithEmailAndPassword and checked by signInWithEmailAndPassword / signInWithCredential, and
// phone accounts signed in with a PhoneAuthProvider code. The signed-in user is getCurrentUser() until
// signOut(). Results come as play-services Tasks whose listeners run on the main thread.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Keeps accounts and the signed-in user only in this process's memory, so both are gone after a
 * restart, whereas the real service stores accounts on Firebase servers and restores the signed-in
 * user on the next launch.
 */
public class FirebaseAuth {
	private static final FirebaseAuth INSTANCE = new FirebaseAuth();
	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	private static final SecureRandom RANDOM = new SecureRandom();

	/** One account: an email one (email + password) or a phone one. */
	static final class Account {
		final String uid;
		final String email;
		String password;
		final String phone;

		Account(String uid, String email, String password, String phone) {
			this.uid = uid;
			this.email = email;
			this.password = password;
			this.phone = phone;
		}
	}

	private final Map<String, Account> byEmail = new HashMap<>();
	private final Map<String, Account> byPhone = new HashMap<>();
	private FirebaseUser currentUser;

	private FirebaseAuth() {
	}

	public static FirebaseAuth getInstance() {
		return INSTANCE;
	}

	/**
	 * Tasks.forResult and Tasks.forException give tasks that are already complete, while the real
	 * calls finish later after a network round trip; here the account is signed in before this
	 * method returns.
	 */
	public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
		synchronized (this) {
			if (email == null || !EMAIL.matcher(email.trim()).matches()) {
				return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL",
						"The email address is badly formatted."));
			}
			FirebaseAuthException weak = checkPassword(password);
			if (weak != null) return Tasks.forException(weak);
			String key = key(email);
			if (byEmail.containsKey(key)) {
				return Tasks.forException(new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE",
						"The email address is already in use by another account."));
			}
			Account account = new Account(newUid(), email.trim(), password, null);
			byEmail.put(key, account);
			return signedIn(account);
		}
	}

	public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
		synchronized (this) {
			Account account = email == null ? null : byEmail.get(key(email));
			if (account == null) {
				return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND",
						"There is no user record corresponding to this identifier. The user may have been deleted."));
			}
			if (!account.password.equals(password)) {
				return Tasks.forException(wrongPassword());
			}
			return signedIn(account);
		}
	}

	public Task<AuthResult> signInWithCredential(AuthCredential credential) {
		if (!(credential instanceof PhoneAuthCredential)) {
			return signInWithEmailAndPassword(credential.email, credential.password);
		}
		synchronized (this) {
			PhoneAuthCredential phoneCredential = (PhoneAuthCredential) credential;
			String phone = PhoneAuthProvider.phoneVerifiedBy(phoneCredential);
			if (phone == null) {
				return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
						"The sms verification code used to create the phone auth credential is invalid."));
			}
			Account account = byPhone.get(phone);
			if (account == null) {
				account = new Account(newUid(), null, null, phone);
				byPhone.put(phone, account);
			}
			return signedIn(account);
		}
	}

	public synchronized FirebaseUser getCurrentUser() {
		return currentUser;
	}

	public synchronized void signOut() {
		currentUser = null;
	}

	/** FirebaseUser.reauthenticate: null when the credential proves this account, else the error. */
	synchronized Exception check(Account account, AuthCredential credential) {
		if (credential instanceof PhoneAuthCredential) {
			String phone = PhoneAuthProvider.phoneVerifiedBy((PhoneAuthCredential) credential);
			if (phone == null) {
				return new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
						"The sms verification code used to create the phone auth credential is invalid.");
			}
			return phone.equals(account.phone) ? null : userMismatch();
		}
		if (account.email == null || credential.email == null || !key(credential.email).equals(key(account.email))) {
			return userMismatch();
		}
		return account.password.equals(credential.password) ? null : wrongPassword();
	}

	/** FirebaseUser.updatePassword: null when changed, else the error. */
	synchronized FirebaseAuthException changePassword(Account account, String password) {
		FirebaseAuthException weak = checkPassword(password);
		if (weak == null) account.password = password;
		return weak;
	}

	private Task<AuthResult> signedIn(Account account) {
		final FirebaseUser user = new FirebaseUser(this, account);
		currentUser = user;
		return Tasks.forResult(new AuthResult() {
			@Override
			public FirebaseUser getUser() {
				return user;
			}
		});
	}

	private static FirebaseAuthException checkPassword(String password) {
		if (password == null || password.length() < 6) {
			return new FirebaseAuthInvalidCredentialsException("ERROR_WEAK_PASSWORD",
					"The given password is invalid. [ Password should be at least 6 characters ]");
		}
		return null;
	}

	private static FirebaseAuthException wrongPassword() {
		return new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD",
				"The password is invalid or the user does not have a password.");
	}

	private static FirebaseAuthException userMismatch() {
		return new FirebaseAuthException("ERROR_USER_MISMATCH",
				"The supplied credentials do not correspond to the previously signed in user.");
	}

	private static String key(String email) {
		return email.trim().toLowerCase(Locale.ROOT);
	}

	private static String newUid() {
		String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder uid = new StringBuilder();
		for (int i = 0; i < 28; i++) uid.append(letters.charAt(RANDOM.nextInt(letters.length())));
		return uid.toString();
	}
}
