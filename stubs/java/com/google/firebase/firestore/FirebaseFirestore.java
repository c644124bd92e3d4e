// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), a document database that
// can't be had here: a small working replacement that keeps the documents in memory (static, per
// process), by path ("users/<id>", "rooms/<id>/messages/<id>"). Values are stored as Firestore
// stores them (whole numbers as Long, other numbers as Double, maps and lists copied). Reads and
// writes answer with play-services Tasks; those listeners and the snapshot listeners run on the main
// thread, and a snapshot listener hears again whenever a write changes what it watches.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseFirestore {
	private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
	private static final SecureRandom RANDOM = new SecureRandom();
	/** What field() answers for a field that is not there (a field may hold null). */
	static final Object MISSING = new Object();

	/** A snapshot listener: how to read what it watches, and what it last heard. */
	abstract static class Watch<T> implements ListenerRegistration {
		final EventListener<T> listener;
		boolean heard;
		Object last;
		volatile boolean removed;

		Watch(EventListener<T> listener) {
			this.listener = listener;
		}

		/** The current snapshot and, in key, what to compare to tell a change. */
		abstract T snapshot(Object[] key);

		@Override
		public void remove() {
			removed = true;
			INSTANCE.unwatch(this);
		}
	}

	private final Map<String, Map<String, Object>> documents = new HashMap<>();
	private final List<Watch<?>> watches = new ArrayList<>();
	private final Handler main = new Handler(Looper.getMainLooper());

	private FirebaseFirestore() {
	}

	public static FirebaseFirestore getInstance() {
		return INSTANCE;
	}

	public CollectionReference collection(String collectionPath) {
		return new CollectionReference(this, checkPath(collectionPath, true));
	}

	public DocumentReference document(String documentPath) {
		return new DocumentReference(this, checkPath(documentPath, false));
	}

	// The store.

	synchronized Map<String, Object> read(String path) {
		Map<String, Object> data = documents.get(path);
		return data == null ? null : copyMap(data);
	}

	/** Documents directly in the collection at path, as path -> copy of the data. */
	synchronized Map<String, Map<String, Object>> list(String collectionPath) {
		Map<String, Map<String, Object>> found = new HashMap<>();
		String prefix = collectionPath + "/";
		for (Map.Entry<String, Map<String, Object>> doc : documents.entrySet()) {
			String path = doc.getKey();
			if (path.startsWith(prefix) && path.indexOf('/', prefix.length()) < 0) {
				found.put(path, copyMap(doc.getValue()));
			}
		}
		return found;
	}

	/** Replaces (data) or removes (null) the document, then tells the listeners whose view changed. */
	synchronized void write(String path, Map<String, Object> data) {
		if (data == null) documents.remove(path);
		else documents.put(path, data);
		for (Watch<?> watch : watches) deliver(watch);
	}

	synchronized <T> ListenerRegistration watch(Watch<T> watch) {
		watches.add(watch);
		deliver(watch);
		return watch;
	}

	private synchronized void unwatch(Watch<?> watch) {
		watches.remove(watch);
	}

	private <T> void deliver(final Watch<T> watch) {
		Object[] key = new Object[1];
		final T snapshot = watch.snapshot(key);
		if (watch.heard && Objects.equals(watch.last, key[0])) return;
		watch.heard = true;
		watch.last = key[0];
		main.post(new Runnable() {
			@Override
			public void run() {
				if (!watch.removed) watch.listener.onEvent(snapshot, null);
			}
		});
	}

	// Paths and ids.

	static String checkPath(String path, boolean collection) {
		Objects.requireNonNull(path, "Provided path must not be null.");
		List<String> segments = new ArrayList<>();
		for (String segment : path.split("/")) {
			if (!segment.isEmpty()) segments.add(segment);
		}
		if (segments.isEmpty()) throw new IllegalArgumentException("Provided path must not be empty.");
		if ((segments.size() % 2 == 1) != collection) {
			throw new IllegalArgumentException("Invalid " + (collection ? "collection" : "document") + " reference. "
					+ (collection ? "Collection" : "Document") + " references must have an "
					+ (collection ? "odd" : "even") + " number of segments, but " + path + " has " + segments.size());
		}
		return String.join("/", segments);
	}

	static String newId() {
		String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder id = new StringBuilder();
		for (int i = 0; i < 20; i++) id.append(letters.charAt(RANDOM.nextInt(letters.length())));
		return id.toString();
	}

	// Values.

	/** A value as Firestore keeps it: a copy, whole numbers as Long, other numbers as Double. */
	static Object copy(Object value) {
		if (value == null || value instanceof String || value instanceof Boolean || value instanceof Long
				|| value instanceof Double || value instanceof DocumentReference) {
			return value;
		}
		if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
			return ((Number) value).longValue();
		}
		if (value instanceof Float) return ((Float) value).doubleValue();
		if (value instanceof Date) return new Date(((Date) value).getTime());
		if (value instanceof Map) return copyMap((Map<?, ?>) value);
		if (value instanceof List) {
			List<Object> list = new ArrayList<>();
			for (Object item : (List<?>) value) list.add(copy(item));
			return list;
		}
		if (value instanceof Object[]) return copy(Arrays.asList((Object[]) value));
		throw new IllegalArgumentException("Could not serialize object. Unsupported type: " + value.getClass().getName());
	}

	static Map<String, Object> copyMap(Map<?, ?> map) {
		Map<String, Object> copy = new LinkedHashMap<>();
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			if (!(entry.getKey() instanceof String)) {
				throw new IllegalArgumentException("Could not serialize object. Maps with non-string keys are not supported");
			}
			copy.put((String) entry.getKey(), copy(entry.getValue()));
		}
		return copy;
	}

	/** The value at a dotted field path, or MISSING. */
	static Object field(Map<String, Object> data, String fieldPath) {
		Object value = data;
		for (String part : fieldPath.split("\\.")) {
			if (!(value instanceof Map) || !((Map<?, ?>) value).containsKey(part)) return MISSING;
			value = ((Map<?, ?>) value).get(part);
		}
		return value;
	}

	/** Sets the value at a dotted field path, making the maps on the way. */
	@SuppressWarnings("unchecked")
	static void put(Map<String, Object> data, String fieldPath, Object value) {
		String[] parts = fieldPath.split("\\.");
		Map<String, Object> map = data;
		for (int i = 0; i < parts.length - 1; i++) {
			Object next = map.get(parts[i]);
			if (!(next instanceof Map)) {
				next = new LinkedHashMap<String, Object>();
				map.put(parts[i], next);
			}
			map = (Map<String, Object>) next;
		}
		map.put(parts[parts.length - 1], value);
	}

	/** Merges from into to: nested maps field by field, anything else replaced. */
	@SuppressWarnings("unchecked")
	static void merge(Map<String, Object> to, Map<String, Object> from) {
		for (Map.Entry<String, Object> entry : from.entrySet()) {
			Object old = to.get(entry.getKey());
			if (old instanceof Map && entry.getValue() instanceof Map) {
				merge((Map<String, Object>) old, (Map<String, Object>) entry.getValue());
			} else {
				to.put(entry.getKey(), entry.getValue());
			}
		}
	}

	/** Firestore's order of values: null, booleans, numbers, dates, strings, references, then the rest. */
	static int compare(Object a, Object b) {
		int rank = Integer.compare(rank(a), rank(b));
		if (rank != 0 || a == null) return rank;
		if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
		if (a instanceof Number) {
			if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		if (a instanceof Date) return ((Date) a).compareTo((Date) b);
		if (a instanceof String) return ((String) a).compareTo((String) b);
		if (a instanceof DocumentReference) return ((DocumentReference) a).path.compareTo(((DocumentReference) b).path);
		return a.equals(b) ? 0 : a.toString().compareTo(b.toString());
	}

	private static int rank(Object value) {
		if (value == null) return 0;
		if (value instanceof Boolean) return 1;
		if (value instanceof Number) return 2;
		if (value instanceof Date) return 3;
		if (value instanceof String) return 4;
		if (value instanceof DocumentReference) return 5;
		return 6;
	}
}
