package app.ixnonix.cloudlayer.chat;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Unread message counts of one user, per sender, kept on the device. The push extender adds one
 * for each message received; ChatActivity shows the counts and ChatUserActivity clears a sender's
 * count when that conversation is read.
 */
public class CountReadUnreadMessages {
    private SharedPreferences pref_counter;

    public CountReadUnreadMessages(Context context, String userId) {
        pref_counter = context.getSharedPreferences("CHATUNREAD_" + userId, Context.MODE_PRIVATE);
    }

    public int AddNewUserCounter(String senderId) {
        int count = GetUserCounter(senderId) + 1;
        pref_counter.edit().putInt(senderId, count).apply();
        return count;
    }

    public int GetUserCounter(String senderId) {
        return pref_counter.getInt(senderId, 0);
    }

    public void ClearUserCounter(String senderId) {
        pref_counter.edit().remove(senderId).apply();
    }
}
