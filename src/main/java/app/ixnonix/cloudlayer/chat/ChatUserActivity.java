package app.ixnonix.cloudlayer.chat;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ixnonix.cloudlayer.GetInformation;
import app.ixnonix.cloudlayer.R;
import app.ixnonix.cloudlayer.VolleyMultipartRequest;
import app.ixnonix.cloudlayer.VolleySingleton;
import app.ixnonix.cloudlayer.adapter.ChatRoomThreadAdapter;
import app.ixnonix.cloudlayer.model.Message;
import app.ixnonix.cloudlayer.model.User;
import app.ixnonix.cloudlayer.users.Users;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One conversation with the user named by the extras (getnameuser, getphotouser, getonesignaluser,
 * getuserid, getuseravip, getuserage, getuserabout, getuseracountry, getuserfirebase,
 * getusercarrier).
 * Firestore layout (users by their server user ids):
 * - chats/<roomId>/messages/<auto id>: sender_id, sender_name, message, created_at (epoch ms);
 *   roomId is the two user ids, sorted, joined by "_".
 * - userchats/<ownerId>/rooms/<partnerId>: the partner's profile (name, photo, gender, onesignal,
 *   vip, age, about, country, firebase, carrier), last_message, timestamp (epoch ms).
 *   Each sent message updates both users' entries (ChatActivity lists them).
 * The other user is notified with OneSignal (data senderUserId / yourID, as
 * MyNotificationExtenderService reads them).
 * A photo is uploaded to Firebase Storage as firbase_storage_url + "chat_<my id>_<time>" and sent as the
 * message "immg://<that name>-<time>", which ChatRoomThreadAdapter shows as a picture.
 * A member whose partner has blocked them (isUserBlocked answers 2 or 3) can send nothing.
 */
public class ChatUserActivity extends AppCompatActivity {
    private static final String TAG = "ChatUserActivity";
    private static final int PICK_PHOTO = 31;

    String get_user_name, get_user_photo, get_user_onesignal, get_user_id, get_user_vip,
            get_user_age, get_user_about, get_user_country, get_user_firebase, get_user_carrier;
    String my_id;
    String room_id;
    Users myUser;
    EditText inputMessage;
    Button btnSend;
    RecyclerView recyclerView;
    ChatRoomThreadAdapter mAdapter;
    ArrayList<Message> messageArrayList = new ArrayList<>();
    ListenerRegistration messagesListener;
    CountReadUnreadMessages countMsg;
    boolean resumed = false;
    boolean blockedByPartner = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_user);

        get_user_name = getIntent().getStringExtra("getnameuser");
        get_user_photo = getIntent().getStringExtra("getphotouser");
        get_user_onesignal = getIntent().getStringExtra("getonesignaluser");
        get_user_id = getIntent().getStringExtra("getuserid");
        get_user_vip = getIntent().getStringExtra("getuseravip");
        get_user_age = getIntent().getStringExtra("getuserage");
        get_user_about = getIntent().getStringExtra("getuserabout");
        get_user_country = getIntent().getStringExtra("getuseracountry");
        get_user_firebase = getIntent().getStringExtra("getuserfirebase");
        get_user_carrier = getIntent().getStringExtra("getusercarrier");

        myUser = new Users(this);
        my_id = myUser.GetUserID();
        room_id = RoomId(my_id, get_user_id);
        countMsg = new CountReadUnreadMessages(this, my_id);

        setTitle(get_user_name);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        inputMessage = findViewById(R.id.input_chat_message);
        btnSend = findViewById(R.id.btn_chat_send);
        recyclerView = findViewById(R.id.recycler_chat_thread);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new ChatRoomThreadAdapter(this, messageArrayList, my_id);
        recyclerView.setAdapter(mAdapter);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputMessage.getText().toString().trim();
                if (TextUtils.isEmpty(text) || RefuseIfBlocked())
                    return;
                inputMessage.setText("");
                SendMessage(text);
            }
        });

        findViewById(R.id.btn_chat_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RefuseIfBlocked())
                    return;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_PHOTO);
            }
        });

        messagesListener = FirebaseFirestore.getInstance().collection("chats").document(room_id)
                .collection("messages").orderBy("created_at")
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                        if (e != null || snapshot == null) {
                            Log.e(TAG, "listen failed", e);
                            return;
                        }
                        ShowMessages(snapshot);
                    }
                });
    }

    public static String RoomId(String first, String second) {
        return first.compareTo(second) < 0 ? first + "_" + second : second + "_" + first;
    }

    public static CollectionReference Rooms(String ownerId) {
        return FirebaseFirestore.getInstance().collection("userchats").document(ownerId).collection("rooms");
    }

    private void ShowMessages(QuerySnapshot snapshot) {
        messageArrayList.clear();
        for (DocumentSnapshot doc : snapshot.getDocuments()) {
            String sender = doc.getString("sender_id");
            // Own messages carry no name, the other's show it beside the time.
            String name = sender.equals(my_id) ? null : doc.getString("sender_name");
            messageArrayList.add(new Message(doc.getId(), doc.getString("message"),
                    String.valueOf(doc.getLong("created_at")), new User(sender, name)));
        }
        mAdapter.notifyDataSetChanged();
        if (!messageArrayList.isEmpty())
            recyclerView.scrollToPosition(messageArrayList.size() - 1);
        if (resumed)
            countMsg.ClearUserCounter(get_user_id);
    }

    public void SendMessage(String text) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        long now = System.currentTimeMillis();

        Map<String, Object> message = new HashMap<>();
        message.put("sender_id", my_id);
        message.put("sender_name", myUser.GetUserName());
        message.put("message", text);
        message.put("created_at", now);
        db.collection("chats").document(room_id).collection("messages").add(message);

        // My entry for this conversation: the partner's profile as the extras give it.
        Map<String, Object> mine = new HashMap<>();
        mine.put("name", get_user_name);
        mine.put("photo", get_user_photo);
        mine.put("onesignal", get_user_onesignal);
        mine.put("vip", get_user_vip);
        mine.put("age", get_user_age);
        mine.put("about", get_user_about);
        mine.put("country", get_user_country);
        if (get_user_firebase != null)
            mine.put("firebase", get_user_firebase);
        if (get_user_carrier != null)
            mine.put("carrier", get_user_carrier);
        mine.put("last_message", text);
        mine.put("timestamp", now);
        Rooms(my_id).document(get_user_id).set(mine, SetOptions.merge());

        // The partner's entry: my profile as stored on this device.
        Map<String, Object> theirs = new HashMap<>();
        theirs.put("name", myUser.GetUserName());
        theirs.put("photo", myUser.GetUserPhoto());
        theirs.put("gender", myUser.GetUserGender());
        theirs.put("onesignal", myUser.GetUserOnesignal());
        theirs.put("vip", String.valueOf(myUser.GetUserVIP()));
        theirs.put("age", myUser.GetUserBirthday());
        theirs.put("about", myUser.GetUserAbout());
        theirs.put("country", myUser.GetUserCountry());
        theirs.put("firebase", myUser.GetUserFirebase());
        theirs.put("last_message", text);
        theirs.put("timestamp", now);
        Rooms(get_user_id).document(my_id).set(theirs, SetOptions.merge());

        SendSignalMessage(text);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null)
            return;
        final long now = System.currentTimeMillis();
        final String name = "chat_" + my_id + "_" + now;
        FirebaseStorage.getInstance().getReferenceFromUrl(getResources().getString(R.string.firbase_storage_url))
                .child(name).putFile(data.getData())
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot snapshot) {
                        SendMessage("immg://" + name + "-" + now);
                    }
                });
    }

    /** Tells the user, and answers true, when the partner has blocked them. */
    private boolean RefuseIfBlocked() {
        if (blockedByPartner) {
            new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle).setTitle(get_user_name)
                    .setMessage(R.string.chat_blocked_you).setPositiveButton(R.string.ok, null).show();
        }
        return blockedByPartner;
    }

    /** Asks the server, as ShowUserProfile does, whether the partner has blocked me (is_blocked 2 or 3). */
    private void CheckIfIsUserBlocked() {
        String url = getResources().getString(R.string.websitedomain) + getResources().getString(R.string.apilink);
        VolleySingleton.getInstance(this).addToRequestQueue(new VolleyMultipartRequest(Request.Method.POST, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        try {
                            String state = new JSONObject(new String(response.data)).getString("is_blocked");
                            blockedByPartner = state.equals("2") || state.equals("3");
                        } catch (JSONException e) {
                            Log.e(TAG, "Json parsing error: " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "isUserBlocked failed", error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("cmd", "isUserBlocked");
                params.put("app-version-android", new GetInformation(ChatUserActivity.this).GetVersionUser());
                params.put("userId", my_id);
                params.put("userId_other", get_user_id);
                return params;
            }
        });
    }

    private void SendSignalMessage(String text) {
        if (TextUtils.isEmpty(get_user_onesignal))
            return;
        try {
            JSONObject data = new JSONObject();
            data.put("senderUserId", my_id);
            data.put("yourID", get_user_id);
            JSONObject notification = new JSONObject();
            notification.put("headings", new JSONObject().put("en", myUser.GetUserName()));
            notification.put("contents", new JSONObject().put("en", text));
            notification.put("data", data);
            notification.put("include_player_ids", new JSONArray().put(get_user_onesignal));
            OneSignal.postNotification(notification, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        countMsg.ClearUserCounter(get_user_id);
        CheckIfIsUserBlocked();
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (messagesListener != null)
            messagesListener.remove();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
