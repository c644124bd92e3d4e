// Stand-in for the app's backend server (one part of it; BackendServer is the server): the actions of POST /api,
// picked by the form field cmd. Field names and answer keys are the ones the app's callers send and read. Every
// answer is a JSON object; a failure is an ApiError (HTTP status + {"status":"error","message":...}).
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.Settings;

final class Commands {

	/** Users per page of usersList / searchUsers; pages are numbered from 0. */
	static final int PAGE_SIZE = 30;

	private final UserStore store = new UserStore();

	void reset() {
		store.clear();
	}

	Map<String, Object> handle(Map<String, String> form) {
		String cmd = opt(form, "cmd");
		if (cmd == null) throw new ApiError(400, "Missing field: cmd");
		synchronized (store) {
			switch (cmd) {
				case "registerUser": return registerUser(form);
				case "usersList": return usersList(form);
				case "searchUsers": return searchUsers(form);
				case "fetchUserInfo": return fetchUserInfo(form);
				case "updateUserInfo": return updateUserInfo(form);
				case "deleteUserMainPhoto": return deleteUserMainPhoto(form);
				case "fetchUserExtraInfo": return fetchUserExtraInfo(form);
				case "submitUserMoreInfo": return submitUserMoreInfo(form);
				case "likeProfile": return likeProfile(form);
				case "addToFavourite": return addToFavourite(form);
				case "reportUser": return reportUser(form);
				case "isUserBlocked": return isUserBlocked(form);
				case "blockUser": return blockUser(form);
				case "unblockUser": return unblockUser(form);
				case "getUserEmailByPhone": return getUserEmailByPhone(form);
				case "setAds": return setAds(form);
				default: throw new ApiError(400, "Unknown cmd: " + cmd);
			}
		}
	}

	// ---- users and profiles -------------------------------------------------------------------------------------

	/**
	 * Registration (SignupActivity): updateUserInfo's fields plus email (required), firebase_id, onesignal_id.
	 * Optional phone (for getUserEmailByPhone; the app sends it with setAds) and lat/lng (for distance searches,
	 * which the app never sends).
	 * Answers the new user_id. A second registration with the same email is refused (409).
	 */
	private Map<String, Object> registerUser(Map<String, String> form) {
		UserStore.User u = store.create(req(form, "email"));
		putIfGiven(u, form, "firebase_id", "firebase_id");
		putIfGiven(u, form, "onesignal_id", "onesignal_id");
		applyProfile(u, form);
		Map<String, Object> answer = success("User registered");
		answer.put("user_id", u.id);
		return answer;
	}

	/**
	 * Profile update (EditUserProfile, AddMorePics, the admin's Control_User). A field that is missing or empty
	 * leaves the stored value as it is (the callers send "" for token, and photo_path "" when the photo is not
	 * changed; a null preference also arrives as ""), except aboutUser, which may be cleared.
	 */
	private Map<String, Object> updateUserInfo(Map<String, String> form) {
		UserStore.User u = store.require(req(form, "user_id"));
		applyProfile(u, form);
		return success("User updated");
	}

	private static void applyProfile(UserStore.User u, Map<String, String> form) {
		putIfGiven(u, form, "token", "device_token");
		putIfGiven(u, form, "nickname", "nickname");
		putIfGiven(u, form, "country_code", "country_code");
		putIfGiven(u, form, "app_version", "app_version");
		putIfGiven(u, form, "device", "device");
		putIfGiven(u, form, "os_version", "os_version");
		putIfGiven(u, form, "birthday_year", "birthday_year");
		putIfGiven(u, form, "gender", "gender");
		putIfGiven(u, form, "carrier", "carrier");
		putIfGiven(u, form, "photo_path", "photo");
		putIfGiven(u, form, "phone", "phone");
		if (form.containsKey("aboutUser")) u.fields.put("about", form.get("aboutUser"));
		String reports = opt(form, "reports");
		if (reports != null) u.fields.put("reports", String.valueOf(number(reports, "reports")));
		String lat = opt(form, "lat");
		String lng = opt(form, "lng");
		if (lat != null || lng != null) {
			if (lat == null || lng == null) throw new ApiError(400, "lat and lng go together");
			u.fields.put("lat", String.valueOf(decimal(lat, "lat")));
			u.fields.put("lng", String.valueOf(decimal(lng, "lng")));
		}
	}

	/** By userId (MyNotificationExtenderService) or by email (login, EditUserProfile, AddMorePics, EditUserPics). */
	private Map<String, Object> fetchUserInfo(Map<String, String> form) {
		String userId = opt(form, "userId");
		String email = opt(form, "email");
		UserStore.User u;
		if (userId != null) {
			u = store.require(userId);
		} else if (email != null) {
			u = store.findByEmail(email);
			if (u == null) throw new ApiError(404, "No user with email " + email);
		} else {
			throw new ApiError(400, "Missing field: email or userId");
		}
		Map<String, Object> info = u.listView();
		for (String k : UserStore.INFO_KEYS) info.put(k, u.get(k));
		info.put("isAdmin", String.valueOf(isAdmin(u.get("email"))));
		info.put("adsType", u.adsType);
		Map<String, Object> answer = success("User found");
		answer.put("user_info", info);
		return answer;
	}

	/** Admins are the emails listed in the setting backend.admins (comma-separated). */
	private static boolean isAdmin(String email) {
		String admins = Settings.get("backend.admins");
		if (admins == null || email.isEmpty()) return false;
		for (String a : admins.split(",")) {
			if (a.trim().equalsIgnoreCase(email.trim())) return true;
		}
		return false;
	}

	private Map<String, Object> deleteUserMainPhoto(Map<String, String> form) {
		UserStore.User u = store.require(req(form, "user_id"));
		u.fields.put("photo", "");
		return success("Photo deleted");
	}

	private Map<String, Object> fetchUserExtraInfo(Map<String, String> form) {
		UserStore.User u = store.require(req(form, "user_id"));
		Map<String, Object> answer = success("Extra info");
		answer.put("user_info", new LinkedHashMap<String, Object>(u.extra));
		return answer;
	}

	/**
	 * AddMoreData's save. Each key given is stored; an empty value means "not set" ("-1"). Apart from weight and
	 * height (free text), values are "-1" or list indexes (looking_for and languages: comma-separated), since the
	 * readers turn them into array entries.
	 */
	private Map<String, Object> submitUserMoreInfo(Map<String, String> form) {
		UserStore.User u = store.require(req(form, "user_id"));
		Map<String, String> accepted = new LinkedHashMap<>();
		for (String k : UserStore.EXTRA_KEYS) {
			if (!form.containsKey(k)) continue;
			String v = form.get(k).trim();
			if (v.isEmpty()) v = "-1";
			boolean list = k.equals("looking_for") || k.equals("languages");
			if (!k.equals("weight") && !k.equals("height") && !v.equals("-1")
					&& !v.matches(list ? "\\d+(,\\d+)*" : "\\d+")) {
				throw new ApiError(400, "Bad value for " + k + ": " + v);
			}
			accepted.put(k, v);
		}
		u.extra.putAll(accepted);
		return success("Extra info saved");
	}

	// ---- lists ----------------------------------------------------------------------------------------------------

	/**
	 * The online-users grid (UsersOnline). usersType: the app sends the preference online_args, which nothing ever
	 * writes, so always "0" = every user; any other value is read the same way. sortBy "1" (the only value sent) =
	 * newest registration first; any other value = registration order. userId (the asking user, when signed in)
	 * leaves nobody out and is not looked up: the app itself refuses a chat with yourself, so you are in the list.
	 */
	private Map<String, Object> usersList(Map<String, String> form) {
		int page = page(form);
		List<UserStore.User> all = store.newestFirst();
		if (!"1".equals(opt(form, "sortBy"))) java.util.Collections.reverse(all);
		return pageOf(all, page);
	}

	/**
	 * SearchResults. Each filter applies only when sent: country_code (same code, any case), gender ("m"/"f"),
	 * purpose (an index of purpose_list, found in the user's looking_for list from submitUserMoreInfo),
	 * min_year/max_year (bounds on birthday_year, inclusive; swapped when given the wrong way round). distance_limit
	 * (km) applies only when lat and lng are sent too; then only users with a known place (lat/lng given at
	 * registration or update) within that distance are listed. Newest registration first.
	 */
	private Map<String, Object> searchUsers(Map<String, String> form) {
		int page = page(form);
		String country = opt(form, "country_code");
		String gender = opt(form, "gender");
		String purpose = opt(form, "purpose");
		if (purpose != null) number(purpose, "purpose");
		String minText = opt(form, "min_year");
		String maxText = opt(form, "max_year");
		int min = minText == null ? Integer.MIN_VALUE : number(minText, "min_year");
		int max = maxText == null ? Integer.MAX_VALUE : number(maxText, "max_year");
		if (minText != null && maxText != null && min > max) {
			int t = min;
			min = max;
			max = t;
		}
		String latText = opt(form, "lat");
		String lngText = opt(form, "lng");
		String distText = opt(form, "distance_limit");
		boolean byDistance = latText != null && lngText != null && distText != null;
		double lat = byDistance ? decimal(latText, "lat") : 0;
		double lng = byDistance ? decimal(lngText, "lng") : 0;
		double km = byDistance ? decimal(distText, "distance_limit") : 0;

		List<UserStore.User> found = new ArrayList<>();
		for (UserStore.User u : store.newestFirst()) {
			if (country != null && !u.get("country_code").equalsIgnoreCase(country)) continue;
			if (gender != null && !u.get("gender").equalsIgnoreCase(gender)) continue;
			if (purpose != null && !List.of(u.extra.get("looking_for").split(",")).contains(purpose.trim())) continue;
			if (minText != null || maxText != null) {
				Integer year = parseIntOrNull(u.get("birthday_year"));
				if (year == null || year < min || year > max) continue;
			}
			if (byDistance) {
				String ulat = u.get("lat");
				String ulng = u.get("lng");
				if (ulat == null || ulng == null) continue;
				if (kilometres(lat, lng, Double.parseDouble(ulat), Double.parseDouble(ulng)) > km) continue;
			}
			found.add(u);
		}
		return pageOf(found, page);
	}

	private static Map<String, Object> pageOf(List<UserStore.User> all, int page) {
		List<Object> users = new ArrayList<>();
		long from = (long) page * PAGE_SIZE;
		for (long i = from; i < all.size() && i < from + PAGE_SIZE; i++) users.add(all.get((int) i).listView());
		Map<String, Object> answer = success("Users");
		answer.put("page", String.valueOf(page));
		answer.put("users", users);
		return answer;
	}

	private static int page(Map<String, String> form) {
		String p = opt(form, "page");
		if (p == null) return 0;
		int page = number(p, "page");
		if (page < 0) throw new ApiError(400, "Bad value for page: " + p);
		return page;
	}

	/** Great-circle distance in km. */
	private static double kilometres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	// ---- between users --------------------------------------------------------------------------------------------

	private Map<String, Object> likeProfile(Map<String, String> form) {
		UserStore.User liked = store.require(req(form, "userId_liked"));
		UserStore.User by = store.require(req(form, "userId"));
		liked.likedBy.add(by.id);
		Map<String, Object> answer = success("Profile liked");
		answer.put("likes", String.valueOf(liked.likedBy.size()));
		return answer;
	}

	private Map<String, Object> addToFavourite(Map<String, String> form) {
		UserStore.User to = store.require(req(form, "userId_to"));
		UserStore.User by = store.require(req(form, "userId"));
		by.favourites.add(to.id);
		return success("Added to favourites");
	}

	/** userId is the reported user (the callers do not send the reporter); counts the reports. */
	private Map<String, Object> reportUser(Map<String, String> form) {
		UserStore.User u = store.require(req(form, "userId"));
		Integer reports = parseIntOrNull(u.get("reports"));
		u.fields.put("reports", String.valueOf(reports == null ? 1 : reports + 1));
		return success("User reported");
	}

	/** "0" no block, "1" userId blocked userId_other, "2" userId_other blocked userId, "3" both (ShowUserProfile). */
	private Map<String, Object> isUserBlocked(Map<String, String> form) {
		UserStore.User me = store.require(req(form, "userId"));
		UserStore.User other = store.require(req(form, "userId_other"));
		int state = (me.blocked.contains(other.id) ? 1 : 0) + (other.blocked.contains(me.id) ? 2 : 0);
		Map<String, Object> answer = success("Block state");
		answer.put("is_blocked", String.valueOf(state));
		return answer;
	}

	private Map<String, Object> blockUser(Map<String, String> form) {
		UserStore.User me = store.require(req(form, "userId"));
		UserStore.User other = store.require(req(form, "block_userId"));
		me.blocked.add(other.id);
		return success("User blocked");
	}

	private Map<String, Object> unblockUser(Map<String, String> form) {
		UserStore.User me = store.require(req(form, "userId"));
		UserStore.User other = store.require(req(form, "unblock_userId"));
		me.blocked.remove(other.id);
		return success("User unblocked");
	}

	/**
	 * ResetEmail. A phone that no user has gives a success answer without "email": ResetEmail reads a missing
	 * "email" as "not registered" and tells the user so (an HTTP error would only be logged there).
	 */
	private Map<String, Object> getUserEmailByPhone(Map<String, String> form) {
		UserStore.User u = store.findByPhone(req(form, "phone"));
		if (u == null) return answer("not_found", "No user has this phone number");
		Map<String, Object> answer = success("Email found");
		answer.put("email", u.get("email"));
		return answer;
	}

	/** UserAdsAndMessages: adsType "1" mail, "2" SMS, "3" both; the optional phone is kept for getUserEmailByPhone. */
	private Map<String, Object> setAds(Map<String, String> form) {
		UserStore.User u = store.require(req(form, "userId"));
		String type = req(form, "adsType");
		if (!type.matches("[123]")) throw new ApiError(400, "Bad value for adsType: " + type);
		u.adsType = type;
		putIfGiven(u, form, "phone", "phone");
		return success("Ads choice saved");
	}

	// ---- helpers --------------------------------------------------------------------------------------------------

	private static Map<String, Object> success(String message) {
		return answer("success", message);
	}

	private static Map<String, Object> answer(String status, String message) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("status", status);
		m.put("message", message);
		return m;
	}

	/** The field's value, or null when it is missing or empty (the app's request sends a null value as ""). */
	private static String opt(Map<String, String> form, String name) {
		String v = form.get(name);
		return v == null || v.trim().isEmpty() ? null : v;
	}

	private static String req(Map<String, String> form, String name) {
		String v = opt(form, name);
		if (v == null) throw new ApiError(400, "Missing field: " + name);
		return v;
	}

	private static void putIfGiven(UserStore.User u, Map<String, String> form, String field, String key) {
		String v = opt(form, field);
		if (v != null) u.fields.put(key, v.trim());
	}

	private static int number(String text, String name) {
		Integer n = parseIntOrNull(text);
		if (n == null) throw new ApiError(400, "Bad value for " + name + ": " + text);
		return n;
	}

	private static double decimal(String text, String name) {
		try {
			double d = Double.parseDouble(text.trim());
			if (Double.isNaN(d) || Double.isInfinite(d)) throw new NumberFormatException();
			return d;
		} catch (NumberFormatException e) {
			throw new ApiError(400, "Bad value for " + name + ": " + text);
		}
	}

	private static Integer parseIntOrNull(String text) {
		try {
			return Integer.valueOf(text.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
