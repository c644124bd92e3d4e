// Stand-in for the app's backend server (one part of it; BackendServer is the server): the users and what they did
// (likes, favourites, reports, blocks, ads choice), kept in memory. All values are strings, as the app reads them.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class UserStore {

	/** The keys of a user in usersList / searchUsers answers (UsersOnline, SearchResults read each one). */
	static final String[] USER_KEYS = {"user_id", "ID", "firebase_id", "email", "device_token", "onesignal_id",
			"nickname", "photo", "gender", "about", "country_code", "birthday_year", "isVIP", "isAppleDevice", "carrier"};
	/** Further stored keys that fetchUserInfo returns (besides USER_KEYS and isAdmin). */
	static final String[] INFO_KEYS = {"app_version", "device", "os_version", "reports"};
	/** The "more information" keys of fetchUserExtraInfo / submitUserMoreInfo; "-1" = not set. */
	static final String[] EXTRA_KEYS = {"weight", "height", "preferred_gender", "looking_for", "preferred_age",
			"languages", "build", "kids", "education", "smoking", "income"};

	static final class User {
		final String id;
		/** USER_KEYS + INFO_KEYS, plus the internal keys phone, lat, lng (never sent back). */
		final Map<String, String> fields = new LinkedHashMap<>();
		final Map<String, String> extra = new LinkedHashMap<>();
		final Set<String> likedBy = new LinkedHashSet<>();
		final Set<String> favourites = new LinkedHashSet<>();
		final Set<String> blocked = new LinkedHashSet<>();
		String adsType = "0";

		User(String id) {
			this.id = id;
			for (String k : USER_KEYS) fields.put(k, "");
			for (String k : INFO_KEYS) fields.put(k, "");
			fields.put("user_id", id);
			fields.put("ID", id);
			fields.put("isVIP", "false");
			fields.put("isAppleDevice", "false");
			fields.put("reports", "0");
			for (String k : EXTRA_KEYS) extra.put(k, "-1");
		}

		String get(String key) {
			return fields.get(key);
		}

		/** The user as the lists send it. */
		Map<String, Object> listView() {
			Map<String, Object> m = new LinkedHashMap<>();
			for (String k : USER_KEYS) m.put(k, fields.get(k));
			return m;
		}
	}

	/** Registration order; user ids are "1", "2", ... */
	private final Map<String, User> users = new LinkedHashMap<>();
	private int lastId = 0;

	synchronized void clear() {
		users.clear();
		lastId = 0;
	}

	synchronized User create(String email) {
		if (findByEmail(email) != null) throw new ApiError(409, "A user with this email already exists");
		User u = new User(String.valueOf(++lastId));
		u.fields.put("email", email.trim());
		users.put(u.id, u);
		return u;
	}

	/** The user with this id; 404 if there is none. */
	synchronized User require(String id) {
		User u = users.get(id.trim());
		if (u == null) throw new ApiError(404, "No user with id " + id);
		return u;
	}

	synchronized User findByEmail(String email) {
		String wanted = email.trim().toLowerCase(Locale.ROOT);
		for (User u : users.values()) {
			if (u.get("email").toLowerCase(Locale.ROOT).equals(wanted)) return u;
		}
		return null;
	}

	/** Compares the digits only, so "+44 20 7946 0000" and "+442079460000" are the same phone. */
	synchronized User findByPhone(String phone) {
		String wanted = phone.replaceAll("[^0-9]", "");
		if (wanted.isEmpty()) return null;
		for (User u : users.values()) {
			String p = u.fields.get("phone");
			if (p != null && p.replaceAll("[^0-9]", "").equals(wanted)) return u;
		}
		return null;
	}

	/** A copy of all users, newest registration first. */
	synchronized List<User> newestFirst() {
		List<User> all = new ArrayList<>(users.values());
		java.util.Collections.reverse(all);
		return all;
	}
}
