// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore): a query over the documents
// directly in one collection. whereEqualTo keeps the documents whose field equals the value, orderBy
// sorts by fields (documents without the field drop out, as in Firestore; ties by document id),
// limit keeps the first n. get() answers once; addSnapshotListener answers now and after every write
// that changes the answer.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * get() answers at once from memory with an already completed task, whereas Firestore's get
 * completes later.
 */
public class Query {
	public enum Direction {
		ASCENDING, DESCENDING
	}

	final FirebaseFirestore firestore;
	final String collectionPath;
	private final List<Object[]> equalities;
	private final List<Object[]> orders;
	private final long limit;

	Query(FirebaseFirestore firestore, String collectionPath, List<Object[]> equalities, List<Object[]> orders, long limit) {
		this.firestore = firestore;
		this.collectionPath = collectionPath;
		this.equalities = equalities;
		this.orders = orders;
		this.limit = limit;
	}

	public Query whereEqualTo(String field, Object value) {
		List<Object[]> more = new ArrayList<>(equalities);
		more.add(new Object[] {field, FirebaseFirestore.copy(value)});
		return new Query(firestore, collectionPath, more, orders, limit);
	}

	public Query orderBy(String field) {
		return orderBy(field, Direction.ASCENDING);
	}

	public Query orderBy(String field, Direction direction) {
		List<Object[]> more = new ArrayList<>(orders);
		more.add(new Object[] {field, direction});
		return new Query(firestore, collectionPath, equalities, more, limit);
	}

	public Query limit(long limit) {
		if (limit <= 0) throw new IllegalArgumentException("Invalid Query. Query limit (" + limit + ") is invalid. Limit must be positive.");
		return new Query(firestore, collectionPath, equalities, orders, limit);
	}

	public Task<QuerySnapshot> get() {
		return Tasks.forResult(run(null));
	}

	public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
		return firestore.watch(new FirebaseFirestore.Watch<QuerySnapshot>(listener) {
			@Override
			QuerySnapshot snapshot(Object[] key) {
				return run(key);
			}
		});
	}

	/** The answer now; key, if given, gets what tells one answer from another. */
	private QuerySnapshot run(Object[] key) {
		List<Map.Entry<String, Map<String, Object>>> matched = new ArrayList<>();
		for (Map.Entry<String, Map<String, Object>> doc : firestore.list(collectionPath).entrySet()) {
			if (matches(doc.getValue())) matched.add(doc);
		}
		Collections.sort(matched, new Comparator<Map.Entry<String, Map<String, Object>>>() {
			@Override
			public int compare(Map.Entry<String, Map<String, Object>> a, Map.Entry<String, Map<String, Object>> b) {
				Direction last = Direction.ASCENDING;
				for (Object[] order : orders) {
					last = (Direction) order[1];
					// Lists, maps and any other values share one rank in FirebaseFirestore.compare
					// and are ordered by their text. Firestore instead orders arrays element by
					// element and puts them before maps.
					int c = FirebaseFirestore.compare(FirebaseFirestore.field(a.getValue(), (String) order[0]),
							FirebaseFirestore.field(b.getValue(), (String) order[0]));
					if (c != 0) return last == Direction.ASCENDING ? c : -c;
				}
				int c = a.getKey().compareTo(b.getKey());
				return last == Direction.ASCENDING ? c : -c;
			}
		});
		List<QueryDocumentSnapshot> documents = new ArrayList<>();
		List<Object> keys = new ArrayList<>();
		for (Map.Entry<String, Map<String, Object>> doc : matched) {
			if (limit > 0 && documents.size() == limit) break;
			documents.add(new QueryDocumentSnapshot(new DocumentReference(firestore, doc.getKey()), doc.getValue()));
			keys.add(doc.getKey());
			keys.add(doc.getValue());
		}
		if (key != null) key[0] = keys;
		return new QuerySnapshot(documents);
	}

	private boolean matches(Map<String, Object> data) {
		for (Object[] equality : equalities) {
			Object value = FirebaseFirestore.field(data, (String) equality[0]);
			if (value == FirebaseFirestore.MISSING || FirebaseFirestore.compare(value, equality[1]) != 0) return false;
		}
		for (Object[] order : orders) {
			if (FirebaseFirestore.field(data, (String) order[0]) == FirebaseFirestore.MISSING) return false;
		}
		return true;
	}
}
