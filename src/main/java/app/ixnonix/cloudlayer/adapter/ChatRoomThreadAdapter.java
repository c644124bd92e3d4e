package app.ixnonix.cloudlayer.adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.ixnonix.cloudlayer.GlideApp;
import app.ixnonix.cloudlayer.MyApplication;
import app.ixnonix.cloudlayer.PhotoFullPopupWindow;
import app.ixnonix.cloudlayer.R;
import app.ixnonix.cloudlayer.model.Message;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Works directly on the caller's message list, which it keeps without copying.
 */
public class ChatRoomThreadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Millisecond lengths used as getTimeAgo thresholds: 60000 per minute, 3600000 per hour,
     * 86400000 per day.
     */
    private static final long MINUTE_MILLIS = 60000L;
    private static final long HOUR_MILLIS = 3600000L;
    private static final long DAY_MILLIS = 86400000L;

    private static String today;
    private int SELF = 100;
    private static String TAG = ChatRoomThreadAdapter.class.getSimpleName();
    Activity mactivity ;
    private String userId;
    private ArrayList<Message> messageArrayList;
    private Context mContext;
    /**
     * mactivity must stay usable while rows are bound, since resources, the storage URL and the
     * photo popup host all come from it.
     */
    public ChatRoomThreadAdapter(Activity mactivity ,ArrayList<Message> messageArrayList, String userId) {
        this.mactivity = mactivity ;
        this.messageArrayList = messageArrayList;
        this.userId = userId;
        today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    }
    private class ViewHolder extends RecyclerView.ViewHolder {
        TextView message, timestamp , carrier_user ;
        TextView timestamp2;
        ImageView chatimage  ;
        ProgressBar loadpic ;
        ImageView videoThumbnail ;
        ImageView videoPlay ;
        TextView videoSize ;
        ProgressBar progressBar ;
        CardView card_view ;

        public ViewHolder(View view) {
            super(view);
            message = view.findViewById(R.id.message);
            carrier_user = view.findViewById(R.id.usercarrier);
            timestamp = view.findViewById(R.id.timestamp);
            chatimage = view.findViewById(R.id.imgchat) ;
            loadpic = view.findViewById(R.id.progresspic) ;
            videoThumbnail = view.findViewById(R.id.videoThumbnail) ;
            videoPlay = view.findViewById(R.id.videoPlay) ;
            videoSize = view.findViewById(R.id.videoSize) ;
            progressBar = view.findViewById(R.id.progressBar) ;
            card_view = view.findViewById(R.id.card_view) ;
        }
    }

    // Each position gets its own view type, so onCreateViewHolder receives the position
    @Override
    public int getItemViewType(int position) {
        return position ;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView ;

        if (messageArrayList.get(viewType).getUser().getId().equals(userId)) {
             itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_self, parent, false);
        }else{
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_other, parent, false); }

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final Message message = messageArrayList.get(position);

        // The literal "Now" is shown as is, because getTimeAgo parses createdAt as a number. Any
        // other value must be a decimal epoch in seconds or milliseconds.
        String timestamp = "Now" ;
        if(!message.getCreatedAt().equals("Now"))
      timestamp = getTimeAgo(message.getCreatedAt(), mactivity) ;

        // With a name, the line reads name + ", " + relative time.
        if (message.getUser().getName() != null)
            timestamp =  message.getUser().getName() + ", " + timestamp;

        ((ViewHolder) holder).chatimage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });

        if(message.getMessage().startsWith("immg://")){
            String urlname = message.getMessage().split("immg://")[1].split("-")[0];
            ((ViewHolder) holder).chatimage.setVisibility(View.VISIBLE);
            ((ViewHolder) holder).loadpic.setVisibility(View.VISIBLE);
            ((ViewHolder) holder).timestamp.setText(timestamp);

            // The bucket root comes from the firbase_storage_url string resource, and urlname is
            // resolved as a child of it.
            final String storageUrl = mactivity.getResources().getString(R.string.firbase_storage_url);
            StorageReference storage = FirebaseStorage.getInstance().getReferenceFromUrl(
                    storageUrl);

            StorageReference pathReference = storage.child(urlname);
            // The spinner shown above stays visible until one of the two listeners runs.
            pathReference.getDownloadUrl()
                    .addOnSuccessListener(new OnSuccessListener<Uri>() {
                        // On success the image is loaded with a 500 by 500 target size and the
                        // text view is hidden. A tap then opens the same URL in
                        // PhotoFullPopupWindow with the sender's name.
                        @Override
                        public void onSuccess(final Uri uri) {
                            // Get the download URL
                            final String downloadUrl = uri.toString();
                            // Loading through the application context ties this Glide request to
                            // the application, not to mactivity.
                            GlideApp.with(MyApplication.getContext())
                                    .load(downloadUrl)
                                    .override(500, 500)
                                    .into(((ViewHolder) holder).chatimage);

                            ((ViewHolder) holder).loadpic.setVisibility(View.GONE);
                            ((ViewHolder) holder).message.setVisibility(View.GONE);
                            ((ViewHolder) holder).chatimage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    new PhotoFullPopupWindow(mactivity, R.layout.popup_photo_full, view, downloadUrl, null, message.getUser().getName());
                                }
                            });


                        }
                    }).addOnFailureListener(new OnFailureListener() {
                // On failure only the spinner is hidden, and the image view stays visible.
                @Override
                public void onFailure(@NonNull Exception exception) {
                    ((ViewHolder) holder).loadpic.setVisibility(View.GONE);
                }
            });
        }else if(message.getMessage().startsWith("https://www.chatapp.example/api/video_uploads")) {
            // Video messages are recognised by the upload URL prefix, and the whole message text
            // is the video URL.
            final String url = message.getMessage();
            ((ViewHolder) holder).timestamp.setText(timestamp);
            ((ViewHolder) holder).videoThumbnail.setVisibility(View.VISIBLE);
            ((ViewHolder) holder).videoPlay.setVisibility(View.VISIBLE);
            ((ViewHolder) holder).videoSize.setVisibility(View.VISIBLE);
            ((ViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
            ((ViewHolder) holder).card_view.setVisibility(View.VISIBLE);

            ((ViewHolder) holder).message.setVisibility(View.GONE);

            final Uri uri = Uri.parse(url);

            // Glide gets the video URL itself as the thumbnail source. The progress bar is hidden
            // as soon as the request is queued, not when the thumbnail arrives.
            GlideApp.with(MyApplication.getContext())
                    .load(url)
                    .override(500, 500)
                    .into(((ViewHolder) holder).videoThumbnail);
            ((ViewHolder) holder).progressBar.setVisibility(View.GONE);

            ((ViewHolder) holder).videoThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getMimeType picks the type the viewer is matched on, e.g. a URL ending in
                    // .mp4 gives video/mp4. FLAG_ACTIVITY_NEW_TASK is needed because startActivity
                    // is called on the application context rather than on an Activity.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, getMimeType(MyApplication.getContext(),uri));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    MyApplication.getContext().startActivity(intent);
                }
            });

        } else{

            ((ViewHolder) holder).message.setText(message.getMessage());
            ((ViewHolder) holder).timestamp.setText(timestamp);
        }


    }



    @Override
    public int getItemCount() {
        return messageArrayList.size();
    }


    public static String getMimeType(Context context, Uri uri) {
        String mimeType;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = context.getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri
                    .toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    fileExtension.toLowerCase());
        }
        return mimeType;
    }


    /**
     * Values below 1000000000000 are taken as seconds, so 1700000000 becomes 1700000000000 ms.
     * Non-positive values return null. A time later than now gives a negative diff, which falls
     * into the now case.
     */
    private static String getTimeAgo(String time, Activity mactivity) {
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
        // Under one, two and three minutes give fixed labels.
        if (diff < MINUTE_MILLIS) {
            return mactivity.getResources().getString(R.string.now);
        } else if (diff < 2 * MINUTE_MILLIS) {
            return mactivity.getResources().getString(R.string.a_minute_ago);
        } else if (diff < 3 * MINUTE_MILLIS) {
            return mactivity.getResources().getString(R.string.two_minutes_ago);
        } else if (diff < 10 * MINUTE_MILLIS) {
            // Up to 50 minutes the label counts whole minutes, e.g. a diff of 330000 ms gives
            // before + " 5 " + minutes.
            return mactivity.getResources().getString(R.string.before) + " " + diff/MINUTE_MILLIS + " " + mactivity.getResources().getString(R.string.minutes);
        } else if (diff < 50 * MINUTE_MILLIS) {
            return mactivity.getResources().getString(R.string.before) + " " + diff/MINUTE_MILLIS + " " + mactivity.getResources().getString(R.string.minutes);
        } else if (diff < 110 * MINUTE_MILLIS) {
            return mactivity.getResources().getString(R.string.before_one_hour);
        } else if (diff < 160 * MINUTE_MILLIS) {
            return mactivity.getResources().getString(R.string.two_hours_ago);
        } else if (diff < 660 * MINUTE_MILLIS) {
            // From 160 minutes up to 24 hours the label is whole hours, e.g. 3 hours 20 minutes
            // gives 3.
            return mactivity.getResources().getString(R.string.before) + " " + diff/HOUR_MILLIS + " " + mactivity.getResources().getString(R.string.hours);
        } else if (diff < 24 * HOUR_MILLIS) {
            return mactivity.getResources().getString(R.string.before) + " " + diff/HOUR_MILLIS + " " + mactivity.getResources().getString(R.string.hours);
        } else if (diff < 48 * HOUR_MILLIS) {
            // From 24 to 72 hours fixed labels apply. After that the label is whole days, e.g. 100
            // hours gives 4.
            return mactivity.getResources().getString(R.string.yesterday);
        } else if (diff < 72 * HOUR_MILLIS) {
            return mactivity.getResources().getString(R.string.two_days_ago);
        } else if (diff < 241 * HOUR_MILLIS) {
            return mactivity.getResources().getString(R.string.before) + " " + diff/DAY_MILLIS + " " + mactivity.getResources().getString(R.string.days);
        } else {
                return mactivity.getResources().getString(R.string.before) + " " + diff / DAY_MILLIS + " " + mactivity.getResources().getString(R.string.days);
            }
    }


    private static String getTimeStamp(String dateStr) {

        long epochSeconds = Long.parseLong(dateStr);
        Date date = new java.util.Date(epochSeconds*1000L);
        today = today.length() < 2 ? "0" + today : today;
        String day = (new SimpleDateFormat("dd").format(date));

        SimpleDateFormat format;
        if(day.equals(today))
            format = new SimpleDateFormat("hh:mm a");
        else
            format = new SimpleDateFormat("dd LLL, hh:mm a");


        return format.format(date);
    }


}
