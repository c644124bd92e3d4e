/*
 * Fills the chat room list, where each row shows the room name, a last-message preview, an unread
 * badge, a relative time and an avatar. Photo and video messages are recognised by the same text
 * prefixes the thread adapter checks, and are previewed with fixed strings instead of their raw
 * text. RecyclerTouchListener is attached to the RecyclerView separately. It turns taps and long
 * presses over a row into ClickListener calls carrying that row's position.
 */
package app.ixnonix.cloudlayer.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ixnonix.cloudlayer.GlideApp;
import app.ixnonix.cloudlayer.MyApplication;
import app.ixnonix.cloudlayer.R;
import app.ixnonix.cloudlayer.model.ChatRoom;

import java.util.ArrayList;
import java.util.Calendar;

public class ChatRoomsAdapter extends RecyclerView.Adapter<ChatRoomsAdapter.ViewHolder> {

    private static final long MINUTE_MILLIS = 60000L;
    private static final long HOUR_MILLIS = 3600000L;
    private static final long DAY_MILLIS = 86400000L;

    private static String today;
    private Context mContext;
    private ArrayList<ChatRoom> chatRoomArrayList;

    /**
     * mContext supplies the preview and time strings for every bind. The list is used directly,
     * not copied.
     */
    public ChatRoomsAdapter(Context mContext, ArrayList<ChatRoom> chatRoomArrayList) {
        this.mContext = mContext;
        this.chatRoomArrayList = chatRoomArrayList;
        today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView message;
        TextView timestamp;
        TextView count;
        private ImageView avatar;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            message = view.findViewById(R.id.message);
            timestamp = view.findViewById(R.id.timestamp);
            count = view.findViewById(R.id.count);
            avatar =  itemView.findViewById(R.id.imageuser);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chat_rooms_list_row, parent, false);

        return new ViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ChatRoom chatRoom = chatRoomArrayList.get(position);
        holder.name.setText(chatRoom.getName());

        if (chatRoom.getLastMessage().startsWith("immg://")) {
            holder.message.setText(mContext.getResources().getString(R.string.see_the_photo));
        }else if (chatRoom.getLastMessage().startsWith("https://www.chatapp.example/api/video_uploads")) {
            holder.message.setText(mContext.getResources().getString(R.string.see_the_video));
        } else
        {holder.message.setText(chatRoom.getLastMessage());

        }

        // Both branches set badge visibility, colour and weight, because a recycled row may carry
        // another room's styling. Typeface.create with NORMAL builds a non-bold face from the
        // current, possibly bold, one.
        if (chatRoom.getUnreadCount() > 0) {
            holder.count.setText(String.valueOf(chatRoom.getUnreadCount()));
            holder.count.setVisibility(View.VISIBLE);
            holder.timestamp.setTextColor(MyApplication.getContext().getResources().getColor(R.color.chatroomtextgreeb));
            holder.timestamp.setTypeface(holder.timestamp.getTypeface(), Typeface.BOLD);
        } else {
            holder.count.setVisibility(View.GONE);
            holder.timestamp.setTextColor(MyApplication.getContext().getResources().getColor(R.color.chatroomtext));
            holder.timestamp.setTypeface(Typeface.create(holder.timestamp.getTypeface(), Typeface.NORMAL));
        }

        // The room timestamp must parse as a long, or Long.parseLong throws.
        holder.timestamp.setText(getTimeAgo(chatRoom.getTimestamp(), mContext));

        // Default USER avatar
        int defAvatar;
        // Only "m" picks the male default. Any other value, including an empty one, picks the
        // female default.
        if (chatRoom.getGender().equals("m")) {
            defAvatar = R.drawable.man_profile; }
        else {
            defAvatar = R.drawable.women_profile;
        }

        // Set photoURL (default or from server)
        String photoURL = chatRoom.getPhoto();

        // Relative photo names are appended to the photos_url resource, e.g. u12.jpg becomes
        // photos_url + u12.jpg. Values starting with http are used as is, and an empty value stays
        // empty. The gender default shows while loading and when the load fails.
        if (!photoURL.equals("") && !photoURL.startsWith("http")){
            photoURL = MyApplication.getContext().getResources().getString(R.string.photos_url) +
                    chatRoom.getPhoto(); }

        GlideApp.with(MyApplication.getContext())
                .load(photoURL)
                .fitCenter()
                .error(defAvatar)
                .placeholder(defAvatar)
                .into(holder.avatar);
    }

    @Override
    public int getItemCount() {
        return chatRoomArrayList.size();
    }


    /**
     * Receives the tapped or long-pressed row view and its position as reported by RecyclerView.
     */
    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * Watches touches on the RecyclerView without consuming them, and reports gestures through the
     * ClickListener.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                // Returning true makes gestureDetector.onTouchEvent report true on the finger-up
                // of a tap. onInterceptTouchEvent takes that as the signal to fire onClick.
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                // Long presses are reported from inside the detector, using the row under the
                // press point. A press over empty space is ignored.
                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        private ClickListener clickListener;

        private GestureDetector gestureDetector;

        /**
         * Because of the short-circuit order, events reach the detector only while a row is under
         * the point and a listener is set. Returning false leaves the gesture with the
         * RecyclerView, so scrolling and child views behave normally. An IllegalArgumentException
         * is printed and the event still passes through.
         */
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            try {
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                    clickListener.onClick(child, rv.getChildPosition(child));
                }
            } catch (IllegalArgumentException iex) {
                iex.printStackTrace();
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    /**
     * Uses the same buckets as the thread adapter's version, taking its strings from mcontext. For
     * example, a diff of 30 hours gives the yesterday string.
     */
    private static String getTimeAgo(String time, Context mcontext) {
        long timer = Long.parseLong(time);

        if (timer < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            timer *= 1000;
        }

        long now = System.currentTimeMillis();
        if (timer <= 0) {
            return null;
        }

        final long diff = now - timer;
        if (diff < MINUTE_MILLIS) {
            return mcontext.getResources().getString(R.string.now);
        } else if (diff < 2 * MINUTE_MILLIS) {
            return mcontext.getResources().getString(R.string.a_minute_ago);
        } else if (diff < 3 * MINUTE_MILLIS) {
            return mcontext.getResources().getString(R.string.two_minutes_ago);
        } else if (diff < 10 * MINUTE_MILLIS) {
            return mcontext.getResources().getString(R.string.before) + " " + diff/MINUTE_MILLIS + " " + mcontext.getResources().getString(R.string.minutes);
        } else if (diff < 50 * MINUTE_MILLIS) {
            return mcontext.getResources().getString(R.string.before) + " " + diff/MINUTE_MILLIS + " " + mcontext.getResources().getString(R.string.minutes);
        } else if (diff < 110 * MINUTE_MILLIS) {
            return mcontext.getResources().getString(R.string.before_one_hour);
        } else if (diff < 160 * MINUTE_MILLIS) {
            return mcontext.getResources().getString(R.string.two_hours_ago);
        } else if (diff < 660 * MINUTE_MILLIS) {
            // From 160 minutes up to 24 hours the label is whole hours, e.g. 11 hours 30 minutes
            // gives 11.
            return mcontext.getResources().getString(R.string.before) + " " + diff/HOUR_MILLIS + " " + mcontext.getResources().getString(R.string.hours);
        } else if (diff < 24 * HOUR_MILLIS) {
            return mcontext.getResources().getString(R.string.before) + " " + diff/HOUR_MILLIS + " " + mcontext.getResources().getString(R.string.hours);
        } else if (diff < 48 * HOUR_MILLIS) {
            return mcontext.getResources().getString(R.string.yesterday);
        } else if (diff < 72 * HOUR_MILLIS) {
            return mcontext.getResources().getString(R.string.two_days_ago);
        } else if (diff < 241 * HOUR_MILLIS) {
            // Past 72 hours the label is whole days both below 241 hours and beyond, e.g. 300
            // hours gives 12.
            return mcontext.getResources().getString(R.string.before) + " " + diff/DAY_MILLIS + " " + mcontext.getResources().getString(R.string.days);
        } else {
            return mcontext.getResources().getString(R.string.before) + " " + diff/DAY_MILLIS + " " + mcontext.getResources().getString(R.string.days);
        }
    }


}
