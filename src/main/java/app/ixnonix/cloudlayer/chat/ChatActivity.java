package app.ixnonix.cloudlayer.chat;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ixnonix.cloudlayer.R;
import app.ixnonix.cloudlayer.adapter.ChatRoomsAdapter;
import app.ixnonix.cloudlayer.model.ChatRoom;
import app.ixnonix.cloudlayer.users.Users;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's conversations (Firestore userchats/<my user id>/rooms, see ChatUserActivity), newest
 * first, each with the unread count that CountReadUnreadMessages holds for that sender. A tap
 * opens the conversation.
 */
public class ChatActivity extends AppCompatActivity {
    private static final String TAG = "ChatActivity";

    RecyclerView recyclerView;
    TextView txtEmpty;
    ChatRoomsAdapter mAdapter;
    ArrayList<ChatRoom> chatRoomArrayList = new ArrayList<>();
    List<DocumentSnapshot> roomDocs = new ArrayList<>();
    ListenerRegistration roomsListener;
    CountReadUnreadMessages countMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_rooms);
        setTitle(getResources().getString(R.string.chat_conversations));
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.recycler_chat_rooms);
        txtEmpty = findViewById(R.id.txt_chat_rooms_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ChatRoomsAdapter(this, chatRoomArrayList);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnItemTouchListener(new ChatRoomsAdapter.RecyclerTouchListener(this, recyclerView, new ChatRoomsAdapter.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                OpenChatTalking(position);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        String my_id = new Users(this).GetUserID();
        if (my_id == null) {
            ShowRooms();
            return;
        }
        countMsg = new CountReadUnreadMessages(this, my_id);
        roomsListener = ChatUserActivity.Rooms(my_id)
                .orderBy("timestamp", Query.Direction.DESCENDING)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                        if (e != null || snapshot == null) {
                            Log.e(TAG, "listen failed", e);
                            return;
                        }
                        roomDocs = snapshot.getDocuments();
                        ShowRooms();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counts change while the list is hidden (pushes received, conversations read).
        ShowRooms();
    }

    private static String Text(DocumentSnapshot doc, String field, String empty) {
        String value = doc.getString(field);
        return value == null ? empty : value;
    }

    private void ShowRooms() {
        chatRoomArrayList.clear();
        for (DocumentSnapshot doc : roomDocs) {
            String partner = doc.getId();
            chatRoomArrayList.add(new ChatRoom(partner, Text(doc, "name", ""), Text(doc, "last_message", ""),
                    String.valueOf(doc.getLong("timestamp")), countMsg.GetUserCounter(partner), Text(doc, "gender", ""),
                    Text(doc, "photo", ""), doc.getString("onesignal"), doc.getString("vip"), doc.getString("age"),
                    doc.getString("about"), doc.getString("country"), doc.getString("firebase"), doc.getString("carrier")));
        }
        mAdapter.notifyDataSetChanged();
        txtEmpty.setVisibility(chatRoomArrayList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void OpenChatTalking(int position) {
        ChatRoom room = chatRoomArrayList.get(position);
        Intent intent = new Intent(this, ChatUserActivity.class);
        intent.putExtra("getnameuser", room.getName());
        intent.putExtra("getphotouser", room.getPhoto());
        intent.putExtra("getonesignaluser", room.getOnesignal());
        intent.putExtra("getuserid", room.getId());
        intent.putExtra("getuseravip", room.getVip());
        intent.putExtra("getuserage", room.getAge());
        intent.putExtra("getuserabout", room.getAbout());
        intent.putExtra("getuseracountry", room.getCountry());
        intent.putExtra("getuserfirebase", room.getFirebase());
        intent.putExtra("getusercarrier", room.getCarrier());
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        if (roomsListener != null)
            roomsListener.remove();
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
