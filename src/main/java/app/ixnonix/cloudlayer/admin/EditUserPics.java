/*
 * Lets an admin view a user's profile photo and delete the three extra photos kept in Firebase
 * Storage under the user's Firebase id, keeping the remaining photos packed toward slot 1.
 * onCreate reads the user's id, VIP flag and photo from the intent, starts an admin check against
 * the server, and fetches each slot's download URL; a slot that loads shows its remove icon. A
 * deletion runs AskBeforeDeleteImage, then RemoveImage, then MakePhotosRightPlace, which copies a
 * later photo into the freed slot and then deletes the later file. which_image and which_place
 * carry the chosen slot between these asynchronous steps, and makeback blocks the Up button while
 * they run.
 */
package app.ixnonix.cloudlayer.admin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.ixnonix.cloudlayer.GetInformation;
import app.ixnonix.cloudlayer.R;
import app.ixnonix.cloudlayer.VolleyMultipartRequest;
import app.ixnonix.cloudlayer.VolleySingleton;
import app.ixnonix.cloudlayer.users.Users;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class EditUserPics extends AppCompatActivity {

    private static final String TAG = "EditUser";


    /**
     * Number of extra photo slots; LoadPhotos requests image1 up to this number, matching the
     * three slot views.
     */
    final int NUMBER_EXTRA_IMAGES = 3;

    /**
     * Last bitmap taken from a slot's drawing cache for upload; it is recycled in onDestroy.
     */
    Bitmap bitmap;
    @BindView(R.id.imageuser)
    ImageView _ImageUser;
    /**
     * The remove icons double as slot state: VISIBLE means the slot holds a stored photo and
     * INVISIBLE means it is free. MakePhotosRightPlace decides moves from these visibilities
     * alone.
     */
    @BindView(R.id.img_remove1)
    ImageView _img_remove1;
    @BindView(R.id.img_remove2)
    ImageView _img_remove2;
    @BindView(R.id.img_remove3)
    ImageView _img_remove3;
    @BindView(R.id.image1)
    ImageView _Image1;
    @BindView(R.id.image2)
    ImageView _Image2;
    @BindView(R.id.image3)
    ImageView _Image3;
    @BindView(R.id.img_golden)
    ImageView img_golden;

    /**
     * Only the exact text "true" shows the golden badge; null or any other value leaves it as the
     * layout set it.
     */
    String user_vip;
    String user_pic;

    /**
     * Website domain followed by the API link; the admin check posts to this address.
     */
    String upLoadServerUri;
    ProgressDialog progressDialog;
    String myDomain;

    /**
     * Slot chosen for deletion. GetNameForPhoto turns 1 to 3 into "image1" to "image3", and any
     * other value into a random file name.
     */
    int which_image = 0;
    /**
     * Move chosen by MakePhotosRightPlace: 1 copies slot 3 into slot 1, 2 copies slot 2 into slot
     * 1, and 3 copies slot 3 into slot 2.
     */
    int which_place = 0;
    String UserFireBase;


    /**
     * While false, Up does nothing, so the screen stays open during a delete or move.
     */
    Boolean makeback = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.control_change_pics);

        upLoadServerUri = getResources().getString(R.string.websitedomain) + getResources().getString(R.string.apilink);

        ButterKnife.bind(this);

        GetInformation getInfo = new GetInformation(this);
        // Read before the admin check is queued, because its request parameters include this
        // value.
        versionuser = getInfo.GetVersionUser();

        String title = getResources().getString(R.string.edit_photos_user);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(title);

        // The check is asynchronous; the screen is built and the photos load meanwhile, and finish
        // is called later if the answer is not admin.
        ChceckIfTheUserIsAdmin();


        Intent i = getIntent();
        // Must be set before LoadPhotos, which builds the storage path from it.
        UserFireBase = i.getStringExtra("getuserfirebase");
        user_vip = i.getStringExtra("getuservip");
        user_pic = i.getStringExtra("getuserpic");

        LoadPhotos();

        if (user_pic != null) {

            // Relative names get the photos_url prefix, so "a.jpg" becomes photos_url + "a.jpg",
            // while a value starting with "http" is used unchanged.
            if (!user_pic.startsWith("http")) {
                user_pic = getResources().getString(R.string.photos_url) + user_pic;
            }

            LoadImage(user_pic);
        }



        if (user_vip != null) {
            if (user_vip.equals("true")) {
                img_golden.setVisibility(View.VISIBLE);
            }
        }


        //To Delete Image Number 1
        _img_remove1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // which_image is set before the dialog, so the yes button in AskBeforeDeleteImage
                // acts on this slot.
                which_image = 1;
                AskBeforeDeleteImage();
            }
        });

        //To Delete Image Number 2
        _img_remove2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                which_image = 2;
                AskBeforeDeleteImage();
            }
        });

        //To Delete Image Number 3
        _img_remove3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                which_image = 3;
                AskBeforeDeleteImage();
            }
        });


    }


    public void LoadPhotos() {

        String urlstorage = getResources().getString(R.string.firbase_storage_url);
        FirebaseStorage storage = FirebaseStorage.getInstance();
        // Reference to the user's folder, built from the storage URL string followed by
        // UserFireBase.
        StorageReference storageRef = storage.getReferenceFromUrl(urlstorage + UserFireBase);


        // One download-URL request per slot; the callbacks can arrive in any order, and each fills
        // only its own slot.
        for (int i = 1; i <= NUMBER_EXTRA_IMAGES; i++) {

            // Copy of the loop counter, so each callback sees the slot number it was created for.
            final int finalI = i;
            storageRef.child("image" + i).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri uri) {

                    if (finalI == 1) {
                        LoadPhotosFromStorage(uri.toString(), 1);
                    } else if (finalI == 2) {
                        LoadPhotosFromStorage(uri.toString(), 2);
                    } else if (finalI == 3) {
                        LoadPhotosFromStorage(uri.toString(), 3);
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    // Missing photos keep their placeholder
                }
            });

        }

    }



    /**
     * Shows pic in the given slot, using that slot's placeholder both while loading and on error,
     * and marks the slot filled by showing its remove icon. The icon is shown at once, without
     * waiting for the image to load.
     */
    public void LoadPhotosFromStorage(String pic, int number) {


        if (number == 1) {
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.profile_image1);
            options.error(R.drawable.profile_image1);

            Glide.with(this).
                    setDefaultRequestOptions(options)
                    .load(pic)
                    .into(_Image1);
            _img_remove1.setVisibility(View.VISIBLE);
        } else if (number == 2) {
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.profile_image2);
            options.error(R.drawable.profile_image2);

            Glide.with(this).
                    setDefaultRequestOptions(options)
                    .load(pic)
                    .into(_Image2);
            _img_remove2.setVisibility(View.VISIBLE);
        } else if (number == 3) {
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.profile_image3);
            options.error(R.drawable.profile_image3);

            Glide.with(this).
                    setDefaultRequestOptions(options)
                    .load(pic)
                    .into(_Image3);
            _img_remove3.setVisibility(View.VISIBLE);
        }
    }


    // To ask the User before deleting
    private void AskBeforeDeleteImage() {
        // setCancelable(false) means the dialog closes only through yes or no.
        new AlertDialog.Builder(EditUserPics.this, R.style.AppCompatAlertDialogStyle)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(getResources().getString(R.string.delete_photo))
                .setCancelable(false)
                .setMessage(getResources().getString(R.string.are_you_sure_you_want_to_delete_this_image))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Up is blocked before the delete starts; the failure path of RemoveImage
                        // or the later move steps turn it back on.
                        makeback = false;
                        RemoveImage();
                    }})
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }})
                .show();
    }



    public void RemoveImage() {


        String urlstorage = getResources().getString(R.string.firbase_storage_url);
        FirebaseStorage storage = FirebaseStorage.getInstance();
        // Root reference this time; the user folder is added in the child path below.
        StorageReference storageRef = storage.getReferenceFromUrl(urlstorage);


        // Derived from which_image, so slot 2 deletes the file UserFireBase/image2.
        String photoName = GetNameForPhoto();

        // Create a reference to the file to delete
        StorageReference desertRef = storageRef.child(UserFireBase + "/" + photoName);

        // Delete the file
        desertRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // File deleted successfully

                if (which_image == 1) {
                    // After a successful delete, the slot shows its placeholder and its icon goes
                    // INVISIBLE, which marks it free for MakePhotosRightPlace.
                    _Image1.setImageResource(R.drawable.profile_image1);
                    _img_remove1.setVisibility(View.INVISIBLE);
                } else if (which_image == 2) {
                    _Image2.setImageResource(R.drawable.profile_image2);
                    _img_remove2.setVisibility(View.INVISIBLE);
                } else if (which_image == 3) {
                    _Image3.setImageResource(R.drawable.profile_image3);
                    _img_remove3.setVisibility(View.INVISIBLE);
                }

                // Runs after every successful delete, including the delete that ends a move, so
                // one removal can lead to further moves until no free slot sits before a filled
                // one.
                MakePhotosRightPlace();

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                // The photo stays; the admin is told and Up closes the screen again
                makeback = true;
                Toast.makeText(EditUserPics.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });


    }


    // Moves the remaining photos forward so the free slots are at the end
    public void MakePhotosRightPlace() {
        // Up stays blocked while a move may start; each branch that starts no move turns it back
        // on.
        makeback = false;
        // Example: slot 1 is deleted while slots 2 and 3 are filled. Slot 3 is checked first and
        // copied into image1, leaving slots 1 and 2 filled. If only slot 2 is filled, it moves
        // into image1 instead.
        if (_img_remove1.getVisibility() == View.INVISIBLE) {
            if (_img_remove3.getVisibility() == View.VISIBLE) {
                which_place = 1;
                UploadImageToGoolgeStorageByPlace("image1");
            } else if (_img_remove2.getVisibility() == View.VISIBLE) {
                which_place = 2;
                UploadImageToGoolgeStorageByPlace("image1");
            } else {
                makeback = true;
            }
        } else if (_img_remove2.getVisibility() == View.INVISIBLE) {

            if (_img_remove3.getVisibility() == View.VISIBLE) {
                which_place = 3;
                UploadImageToGoolgeStorageByPlace("image2");
            }else{
                makeback = true;
            }

        } else {
            // Slots 1 and 2 are both filled, so there is nothing to move.
            makeback = true;
        }
    }


    public void LoadImage(String profilepic) {

        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.profile);
        options.error(R.drawable.profile);

        Glide.with(this).
                setDefaultRequestOptions(options)
                .load(profilepic)
                .into(_ImageUser);


        //Just to Disable the option of choosing image
        _ImageUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }});


    }


    /**
     * name is the target file in the user's folder, such as "image1"; the source photo is chosen
     * by which_place.
     */
    public void UploadImageToGoolgeStorageByPlace(String name) {

        String urlstorage = getResources().getString(R.string.firbase_storage_url);
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageReference = storage.getReferenceFromUrl(urlstorage);

        StorageReference filepath = storageReference.child(
                UserFireBase + "/" + name);

        //to figure out the place of the image
        if (which_place == 1) {
            _Image3.setDrawingCacheEnabled(true);
            _Image3.buildDrawingCache();
            bitmap = _Image3.getDrawingCache();
            _img_remove3.setVisibility(View.INVISIBLE);
            _img_remove1.setVisibility(View.VISIBLE);
        } else if (which_place == 2) {
            _Image2.setDrawingCacheEnabled(true);
            _Image2.buildDrawingCache();
            bitmap = _Image2.getDrawingCache();
            _img_remove2.setVisibility(View.INVISIBLE);
            _img_remove1.setVisibility(View.VISIBLE);
        } else if (which_place == 3) {
            _Image3.setDrawingCacheEnabled(true);
            _Image3.buildDrawingCache();
            bitmap = _Image3.getDrawingCache();
            _img_remove3.setVisibility(View.INVISIBLE);
            _img_remove2.setVisibility(View.VISIBLE);
        }

        // Null when no drawing cache could be built; the toast is shown and nothing is uploaded.
        if (bitmap == null) {
            Toast.makeText(this, getResources().getString(R.string.image_size_too_large_choose_another_image), Toast.LENGTH_SHORT).show();
        } else {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // JPEG at quality 100, the highest setting, so the re-encoded copy loses as little as
            // JPEG allows.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] data = baos.toByteArray();

            UploadTask uploadTask = filepath.putBytes(data);
            uploadTask.addOnFailureListener(new OnFailureListener() {
                // Undoes the early icon switch. Place 1 hides icon 1 and shows icon 3, place 2
                // hides icon 1 and shows icon 2, and place 3 hides icon 2 and shows icon 3.
                @Override
                public void onFailure(Exception exception) {
                    // The photo stays where it was
                    (which_place == 3 ? _img_remove2 : _img_remove1).setVisibility(View.INVISIBLE);
                    (which_place == 2 ? _img_remove2 : _img_remove3).setVisibility(View.VISIBLE);
                    makeback = true;
                    Toast.makeText(EditUserPics.this, getResources().getString(R.string.no_photo_uploaded), Toast.LENGTH_SHORT).show();
                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    // Once the copy is stored, the source file is deleted: places 1 and 3 delete
                    // image3 and place 2 deletes image2. RemoveImage's success then resets that
                    // slot and runs MakePhotosRightPlace again.
                    if (which_place == 1) {
                        which_image = 3;
                        RemoveImage();
                    } else if (which_place == 2) {
                        which_image = 2;
                        RemoveImage();
                    } else if (which_place == 3) {
                        which_image = 3;
                        RemoveImage();
                    }

                    // Up is re-enabled and every slot is reloaded at once, without waiting for the
                    // delete started above.
                    makeback = true;
                    LoadPhotos();
                }
            });

        }
    }


    /**
     * Maps which_image 1 to 3 to a fixed slot name. Any other value builds a name from a random
     * number from 1 to 99 and the current time, e.g. 42 gives "india42_" followed by the formatted
     * time and ".jpg".
     */
    public String GetNameForPhoto() {
        String name = null;

        if (which_image == 1) {
            name = "image1";
        } else if (which_image == 2) {
            name = "image2";
        } else if (which_image == 3) {
            name = "image3";
        } else {
            // Random, time-stamped name for photos outside the fixed slots
            int random = new Random().nextInt(99) + 1;
            // Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
            Date today = new Date();
            String reportDate = df.format(today);
            name = "india" + random + "_" + reportDate + ".jpg";

        }

        return name;
    }



    /**
     * Set in onCreate and sent as app-version-android in the admin check.
     */
    String versionuser = null;

    // Closes the screen unless the signed-in user is an admin
    public void ChceckIfTheUserIsAdmin() {

        // Posts a fetchUserInfo command with the stored email and the app version, and closes the
        // screen unless the reply marks the user as admin. Parse errors and network errors close
        // it too.
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, upLoadServerUri,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {

                        // Decodes the body with the platform's default charset.
                        String resultResponse = new String(response.data);

                        try {

                            JSONObject result = new JSONObject(resultResponse);
                            // A missing user_info object or isAdmin key throws JSONException,
                            // which also ends in finish below.
                            String isAdmin = result.getJSONObject("user_info").getString("isAdmin");

                            // Only "true" or "1" keep the screen open; "false", "0" or an empty
                            // string all call finish.
                            if (!(isAdmin.equals("true") || isAdmin.equals("1"))) {
                                finish();
                            }

                        } catch (JSONException e) {
                            Toast.makeText(getApplicationContext(), "Json parse error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            finish();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Stays "Unknown error" when there is no response and the error is neither a
                // timeout nor a failed connection.
                String errorMsg = "Unknown error";
                NetworkResponse response = error.networkResponse;
                if (response == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        errorMsg = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        errorMsg = "Failed to connect server";
                    }
                } else {
                    String result = new String(response.data);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");

                        Log.e("Error Status", status);
                        Log.e("Error Message", message);

                        // Status codes other than these four, or a body without JSON status and
                        // message fields, keep "Unknown error".
                        if (response.statusCode == 404) {
                            errorMsg = "Resource not found";
                        } else if (response.statusCode == 401) {
                            errorMsg = message + " Please login again";
                        } else if (response.statusCode == 400) {
                            errorMsg = message + " Check your inputs";
                        } else if (response.statusCode == 500) {
                            errorMsg = message + " Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("Error", errorMsg);
                error.printStackTrace();
                // Every error closes the screen, so a failed check is treated like a refusal.
                finish();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Built when Volley prepares the request body, so the email is read from Users at
                // send time.
                Map<String, String> params = new HashMap<>();

                Users user = new Users(EditUserPics.this);

                params.put("cmd", "fetchUserInfo");
                params.put("app-version-android", versionuser);
                params.put("email", user.GetUserEmail());

                return params;
            }
        };
        VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(volleyMultipartRequest);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up button (android.R.id.home) is handled here; other items go to the default
        // handling.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }

        // While makeback is false, Up is consumed but ignored.
        if (makeback) {
            finish();
        }
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the pixel memory of the last captured bitmap, if a move ever captured one.
        if (bitmap!=null) {
            bitmap.recycle();
        }
    }


}
