/*
 * Lets the user manage a profile picture and up to three extra photos, which are stored in
 * Firebase Storage under the user's folder as image1, image2 and image3. The field which_image
 * names the slot being worked on (0 is the profile picture, 1 to 3 the extras). It is set by each
 * click, then read later by the crop result, the upload and the delete. A new photo goes from
 * picker to compressor to square crop, then to upload. After every upload or delete,
 * MakePhotosRightPlace moves the later photos forward so the filled slots stay contiguous from
 * slot 1. Changes to the profile photo are posted to the app server, which is then asked for the
 * fresh user record.
 */
package app.ixnonix.cloudlayer.users;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.ixnonix.cloudlayer.GetInformation;
import app.ixnonix.cloudlayer.GlideApp;
import app.ixnonix.cloudlayer.R;
import app.ixnonix.cloudlayer.VolleyMultipartRequest;
import app.ixnonix.cloudlayer.VolleySingleton;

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
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.iceteck.silicompressorr.SiliCompressor;
import com.kbeanie.multipicker.api.CacheLocation;
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.yalantis.ucrop.UCrop;

import es.dmoral.toasty.Toasty;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMorePics extends AppCompatActivity  implements ImagePickerCallback  {

	protected String[] permissionsCamera = new String[] { Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE };
	protected String[] permissionsStorage = new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
	@BindView(R.id.img_golden)     ImageView _Imagegolden;
	@BindView(R.id.imageuser)    ImageView _ImageUser;
	@BindView(R.id.image1)      ImageView _Image1;
	@BindView(R.id.image2)      ImageView _Image2;
	@BindView(R.id.image3)      ImageView _Image3;

	@BindView(R.id.img_remove1)      ImageView _img_remove1;
	@BindView(R.id.img_remove2)      ImageView _img_remove2;
	@BindView(R.id.img_remove3)      ImageView _img_remove3;

	/**
	 * Upper bound of the slot loop in LoadPhotos; slot names image1 to image3 are also hard-coded
	 * in GetNameForPhoto and the click handlers.
	 */
	final int NUMBER_EXTRA_IMAGES=3;
	/**
	 * Shared slot selector: 0 is the profile picture, 1 to 3 the extra photos; any async callback
	 * that reads it sees whatever the last click or step set.
	 */
	int which_image=0;
	String UserID,UserName,UserEmail,UserBirthday;
	Boolean UserGolden;
	String UserAbout,UserCountry,UserFireBase,UserGender,versionuser=null;

	String user_pic;
	StorageReference uploadRef;
	/**
	 * Move code read by UploadImageToGoolgeStorageByPlace: 1 moves slot 3 to 1, 2 moves slot 2 to
	 * 1, 3 moves slot 3 to 2.
	 */
	int which_place=0;

	/**
	 * Last decoded or captured image, handed from the decode step to the byte upload and recycled
	 * in onDestroy.
	 */
	Bitmap bitmap=null;
	private ImagePicker imagePicker;
	private CameraImagePicker cameraPicker;
	/**
	 * Output path of the camera picker, kept across recreation so the picker can be rebuilt with
	 * reinitialize before submit.
	 */
	private String pickerPath;


	private static final String TAG = "AddMorePics";
	int pics_numbers=0;

	String upLoadServerUri;

	/**
	 * One dialog reference reused by every upload path; the upload methods replace it with a new
	 * shown dialog, so dismiss calls act on the latest one.
	 */
	ProgressDialog dialog_global=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_add_more_pics);
		ButterKnife.bind(this);

		// Endpoint for both server calls, built from two string resources joined with no
		// separator.
		upLoadServerUri=getResources().getString(R.string.websitedomain)+getResources().getString(R.string.apilink);
		versionuser=new GetInformation(AddMorePics.this).GetVersionUser();

		String _MyTitle=getResources().getString(R.string.add_more_photos);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		setTitle(_MyTitle);

		Users user_info=new Users(this);
		user_pic=user_info.GetUserPhoto();
		UserID=user_info.GetUserID();
		UserFireBase=user_info.GetUserFirebase();
		UserEmail=user_info.GetUserEmail();
		UserName=user_info.GetUserName();
		UserAbout=user_info.GetUserAbout();
		UserGender=user_info.GetUserGender();
		UserBirthday=user_info.GetUserBirthday();
		UserCountry=user_info.GetUserCountry();
		UserGolden=user_info.GetUserVIP();


		// The VIP flag comes from Users; the badge starts hidden in the layout and is only shown
		// here.
		if(UserGolden) {
			_Imagegolden.setVisibility(View.VISIBLE);
		}

		dialog_global = new ProgressDialog(this,R.style.AppTheme_Dark_Dialog);
		dialog_global.setIndeterminate(true);
		dialog_global.setCancelable(false);

		// Download URLs for the extra slots are fetched first; the profile image is loaded
		// independently of them.
		LoadPhotos();
		// A stored relative photo name gets the photos_url prefix so Glide gets a full URL; with a
		// photo present, LoadImage installs the click handler instead of the branch below.
		if (user_pic != null) {
			if(!user_pic.startsWith("http")) user_pic=getResources().getString(R.string.photos_url)+user_pic;
			LoadImage(user_pic);
		} else {
			// With no profile picture yet, the click sets slot 0 before asking, so any later step
			// sees the profile slot selected.
			_ImageUser.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					which_image=0;
					AskBeforeChangeProfilePic();
				}
			});
		}

		// Slot 1 always targets itself.
		_Image1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				which_image=1;
				GetPhotoChoosenNew();
			}
		});
		// Clicking slot 2 fills the first empty slot, so photos never leave a gap: with slot 1
		// empty, the new photo goes to slot 1 even though slot 2 was tapped.
		_Image2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(_img_remove1.getVisibility()==View.INVISIBLE) {
					which_image = 1;
				} else {
					which_image = 2;
				}
				GetPhotoChoosenNew();
			}
		});
		// Same rule for slot 3, checking slots 1 then 2; for example, with slot 1 filled and slot
		// 2 empty, which_image becomes 2.
		_Image3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(_img_remove1.getVisibility()==View.INVISIBLE) {
					which_image = 1;
				} else if(_img_remove2.getVisibility()==View.INVISIBLE) {
					which_image = 2;
				} else {
					which_image = 3;
				}
				GetPhotoChoosenNew();
			}
		});

		// Each remove icon selects its own slot before the confirmation, because RemoveImage
		// derives the file name from which_image.
		_img_remove1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				which_image = 1;
				AskBeforeDeleteImage();

			}
		});

		_img_remove2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				which_image = 2;
				AskBeforeDeleteImage();

			}
		});

		_img_remove3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				which_image = 3;
				AskBeforeDeleteImage();

			}
		});
	}

	/**
	 * Fetches a download URL for each of image1 to image3 under the user's folder; each success
	 * fills its slot, while a failed lookup leaves that slot's view as it is.
	 */
	public void LoadPhotos()  {

			String _base_url = getResources().getString(R.string.firbase_storage_url);
			FirebaseStorage storage = FirebaseStorage.getInstance();
			// The folder is the storage base URL followed by the user's Firebase id, the same
			// folder StartUpload writes into.
			StorageReference storageRef = storage.getReferenceFromUrl(_base_url + UserFireBase);

			for (int i = 1; i <= NUMBER_EXTRA_IMAGES; i++) {
				final int finalI = i;
				// finalI is copied so each listener knows which slot it answers; the three
				// requests finish in any order.
				storageRef.child("image"+i).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
					@Override
					public void onSuccess(Uri uri) {
						if(finalI==1) {
							LoadPhotosFromStorage(uri.toString(), 1);
						} else if(finalI==2) {
							LoadPhotosFromStorage(uri.toString(), 2);
						} else if(finalI==3) {
							LoadPhotosFromStorage(uri.toString(), 3);
						}

					}
				}).addOnFailureListener(new OnFailureListener() {
					// A missing file surfaces here, so an empty slot is silently left empty.
					@Override
					public void onFailure(Exception exception) {
					}
				});
			}

	}

	/**
	 * Shows the URL in the matching slot, with that slot's placeholder as error image, and marks
	 * the slot filled by showing its remove icon; the other steps treat that icon's visibility as
	 * the record of which slots hold a photo.
	 */
	public void LoadPhotosFromStorage(String url, int which_profile) {
		if (which_profile == 1) {
			RequestOptions options = new RequestOptions();
			options.placeholder(R.drawable.profile_image1);
			options.error(R.drawable.profile_image1);
			Glide.with(getApplicationContext()).setDefaultRequestOptions(options).load(url).into(_Image1);
			_img_remove1.setVisibility(View.VISIBLE);
			// With no profile picture, the slot-1 photo's URL is chosen as the profile URL.
			if(user_pic==null) {
				new_url_photo=url;
			}
			// Posts the profile update on every slot-1 load; photo_path is the slot-1 URL only
			// when user_pic is null, and otherwise whatever new_url_photo last held.
			UpdateUserPicProfile();

		} else if (which_profile == 2) {

			RequestOptions options = new RequestOptions();
			options.placeholder(R.drawable.profile_image2);
			options.error(R.drawable.profile_image2);
			Glide.with(getApplicationContext()).setDefaultRequestOptions(options).load(url).into(_Image2);
			_img_remove2.setVisibility(View.VISIBLE);
		} else if (which_profile == 3) {

			RequestOptions options = new RequestOptions();
			options.placeholder(R.drawable.profile_image3);
			options.error(R.drawable.profile_image3);
			Glide.with(getApplicationContext()).setDefaultRequestOptions(options).load(url).into(_Image3);
			_img_remove3.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Loads the profile image with a default avatar as placeholder and error image, then makes it
	 * open the change-profile prompt.
	 */
	public void LoadImage(String urlImageMain) {
		RequestOptions options = new RequestOptions();
		options.placeholder(R.drawable.profile);
		options.error(R.drawable.profile);
		Glide.with(getApplicationContext()).setDefaultRequestOptions(options).load(urlImageMain).into(this._ImageUser);

		// This listener does not reset which_image, so it keeps the value of the last slot action.
		_ImageUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AskBeforeChangeProfilePic();
			}
		});
	}

	/**
	 * Deletes the object for which_image. Only on success is the slot reset and compaction run, so
	 * a failed delete leaves the view unchanged and is told.
	 */
	public void RemoveImage() {
		// The delete target is built from which_image through GetNameForPhoto, so it must be 1 to
		// 3 here to hit image1 to image3; slot 0 would yield a random new name.
		String _base_url = getResources().getString(R.string.firbase_storage_url);
		FirebaseStorage storage = FirebaseStorage.getInstance();
		StorageReference storageRef = storage.getReferenceFromUrl(_base_url);
		String full_photo_name=GetNameForPhoto();
		// Folder and name form UserFireBase/imageN, the same path StartUpload writes.
		StorageReference fileRef = storageRef.child(UserFireBase+"/"+full_photo_name);
		fileRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
			@Override
			public void onSuccess(Void aVoid) {
				if(which_image==1) {
					_Image1.setImageResource(R.drawable.profile_image1);
					_img_remove1.setVisibility(View.INVISIBLE);
				}
				else if(which_image==2) {
					_Image2.setImageResource(R.drawable.profile_image2);
					_img_remove2.setVisibility(View.INVISIBLE);
				}
				else if(which_image==3) {
					_Image3.setImageResource(R.drawable.profile_image3);
					_img_remove3.setVisibility(View.INVISIBLE);
				}
				MakePhotosRightPlace();
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception exception) {
				Toast.makeText(AddMorePics.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Asks for confirmation before RemoveImage; which_image must already name the slot.
	 */
	private void AskBeforeDeleteImage() {
		new AlertDialog.Builder(this,R.style.AppCompatAlertDialogStyle)
				.setIcon(R.mipmap.ic_launcher)
				.setTitle(getResources().getString(R.string.delete_photo))
				.setCancelable(false)
				.setMessage(getResources().getString(R.string.are_you_sure_you_want_to_delete_this_image))
				.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						RemoveImage();
					}
				})
				.setNegativeButton(getResources().getString(R.string.no),new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Sends the user to EditUserProfile, passing the email, and finishes this screen, so no result
	 * returns here.
	 */
	private void AskBeforeChangeProfilePic() {
		new AlertDialog.Builder(this,R.style.AppCompatAlertDialogStyle)
				.setIcon(R.mipmap.ic_launcher)
				.setTitle(getResources().getString(R.string.change_profile_picture))
				.setCancelable(false)
				.setMessage(getResources().getString(R.string.to_change_the_profile_image_you_will_be_taken))
				.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent (getApplicationContext(), EditUserProfile.class);
						intent.putExtra("user_email",UserEmail);
						// finish() follows at once, so onActivityResult for this request never
						// runs in this activity.
						startActivityForResult(intent, 0);
						finish();
					}
				})
				.setNegativeButton(getResources().getString(R.string.later),new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Offers camera, album or later; the choice is matched by comparing the label text with the
	 * same string resources.
	 */
	public void GetPhotoChoosenNew() {
		final CharSequence[] items = {getResources().getString(R.string.picture_of_the_camera),
				getResources().getString(R.string.photo_of_the_album), getResources().getString(R.string.later) };

		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AppCompatAlertDialogStyle);
		builder.setTitle(getResources().getString(R.string.edit_profile_Image));
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// Matching on text means two identical labels would always pick the first branch.
				if (items[item].equals(getResources().getString(R.string.picture_of_the_camera))) {
					showFileCamera();
				} else if (items[item].equals(getResources().getString(R.string.photo_of_the_album))) {
					showFileChooser();
				} else if (items[item].equals(getResources().getString(R.string.later))) {
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}

	/**
	 * When permission is missing, the storage permissions are asked for with code 772, so a grant
	 * reopens the gallery.
	 */
	private void showFileChooser() {
		if (permissionsAvailable(permissionsStorage)) {
			imagePicker = new ImagePicker(this);
			imagePicker.shouldGenerateMetadata(true);
			imagePicker.shouldGenerateThumbnails(true);
			imagePicker.setImagePickerCallback(this);
			imagePicker.pickImage();
		} else {
			ActivityCompat.requestPermissions(this, permissionsStorage, 772);
		}
	}

	/**
	 * With all three camera and storage permissions granted, opens the camera picker; otherwise
	 * asks for them with code 771, whose grant reopens the camera.
	 */
	private void showFileCamera() {
		if (permissionsAvailable(permissionsCamera)) {
			cameraPicker = new CameraImagePicker(this);
			cameraPicker.setDebugglable(true);
			// Caches the shot in the app's external directory, which is why storage permissions
			// are part of the camera set.
			cameraPicker.setCacheLocation(CacheLocation.EXTERNAL_STORAGE_APP_DIR);
			cameraPicker.setImagePickerCallback(this);
			cameraPicker.shouldGenerateMetadata(true);
			cameraPicker.shouldGenerateThumbnails(true);
			// The returned path is saved so the picker can be rebuilt if the activity is recreated
			// before the result arrives.
			pickerPath = cameraPicker.pickImage();
		} else {
			ActivityCompat.requestPermissions(this, permissionsCamera, 771);
		}
	}

	/**
	 * Handles two kinds of results: a finished crop (show it and upload it) and a raw pick (pass
	 * it to the picker library, which calls onImagesChosen).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A successful crop is shown in the slot chosen by which_image before uploading, so the
		// user sees it at once.
		if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
			final Uri resultUri = UCrop.getOutput(data);
			if (which_image == 0) {
				RequestOptions options = new RequestOptions();
				options.placeholder(R.drawable.profile);
				Glide.with(getApplicationContext()).load(resultUri).apply(options).into(_ImageUser);
			}
			else if(which_image==1) {
				RequestOptions options = new RequestOptions();
				options.placeholder(R.drawable.profile);
				Glide.with(getApplicationContext()).load(resultUri).apply(options).into(_Image1);
			}
			else if(which_image==2) {
				RequestOptions options = new RequestOptions();
				options.placeholder(R.drawable.profile);
				Glide.with(getApplicationContext()).load(resultUri).apply(options).into(_Image2);
			}
			else if(which_image==3) {

				RequestOptions options = new RequestOptions();
				options.placeholder(R.drawable.profile);
				Glide.with(getApplicationContext()).load(resultUri).apply(options).into(_Image3);
			}
			// Upload runs for every slot; for slot 0 it only shows and then dismisses the progress
			// dialog.
			UploadImageToGoolgeStorage(resultUri);

		} else if (resultCode == UCrop.RESULT_ERROR) {
			Throwable cropError = UCrop.getError(data);
			if (cropError != null) {
				Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}


		// Checked independently of the crop branch above; a picker result is handed back to the
		// library, which decodes it and calls onImagesChosen.
		if (resultCode == RESULT_OK) {
			if (requestCode == Picker.PICK_IMAGE_DEVICE) {
				if (imagePicker == null) {
					imagePicker = new ImagePicker(this);
					imagePicker.setImagePickerCallback(this);
				}
				imagePicker.submit(data);
			} else if (requestCode == Picker.PICK_IMAGE_CAMERA) {
				if (cameraPicker == null) {
					cameraPicker = new CameraImagePicker(this);
					cameraPicker.setImagePickerCallback(this);
					// After recreation the camera picker is null, so it is rebuilt from the saved
					// pickerPath before submit.
					cameraPicker.reinitialize(pickerPath);
				}
				cameraPicker.submit(data);
			}
		}
	}

	/**
	 * Starts a square crop (16:16 equals 1:1), capped at 500 by 500 pixels, writing into the cache
	 * directory under a fresh chat-prefixed name; the result returns to onActivityResult with
	 * UCrop.REQUEST_CROP.
	 */
	private void GetPhotoArticleOut(String _path) {

		Uri sourceUri = Uri.fromFile(new File(_path));
		Uri fileEdit = Uri.fromFile(new File(getCacheDir(), GetNameForPhotoMe()));

		UCrop.of(sourceUri, fileEdit)
				.withAspectRatio(16, 16)
				.withMaxResultSize(500, 500)
				.start(this);
	}

	/**
	 * Picker callback: only the first chosen image is used; a null or empty list does nothing.
	 */
	@Override
	public void onImagesChosen(List<ChosenImage> images) {
		if (images != null && !images.isEmpty()) {
			// The compressed copy reuses the source file's last path segment as its name inside
			// the cache directory.
			Uri uri = Uri.parse(images.get(0).getOriginalPath());
			File compressedImageFile = new File(getCacheDir(), uri.getLastPathSegment());
			try {
				String compressedPath = SiliCompressor.with(this).compress(uri.toString(), compressedImageFile);
				GetPhotoArticleOut(compressedPath);

			} catch (Exception e) {
				// If compression throws, the original file is cropped instead, so a pick is not
				// lost.
				GetPhotoArticleOut(uri.getPath());
			}
		}
	}

	/**
	 * Any picker error only prompts the user to choose a picture again.
	 */
	@Override
	public void onError(String s) {
		Toast.makeText(this, getString(R.string.choose_a_picture), Toast.LENGTH_LONG).show();
	}

	/**
	 * Re-checks the permissions the system reported and, if all are now granted, retries the
	 * action that asked: 771 the camera, 772 the gallery.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 771:
				if (permissionsAvailable(permissions)) {
					showFileCamera();
				}
				break;
			case 772:
				if (permissionsAvailable(permissions)) {
					showFileChooser();
				}
			// Case 772 falls through to default, which only breaks.
			default:
				break;
		}
	}

	/**
	 * True only if every listed permission is granted; stops at the first denial, and an empty
	 * array yields true.
	 */
	protected boolean permissionsAvailable(String[] perm) {
		boolean allow = true;
		for (String p : perm) {
			if (ActivityCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
				allow = false;
				break;
			}
		}
		return allow;
	}

	/**
	 * Builds a temporary crop file name such as chat42_20240101_120000.jpg: n is nextInt(99) plus
	 * 1, so 1 to 99, followed by the local time.
	 */
	public String GetNameForPhotoMe() {
		int n = 99;
		Random randomGenerator = new Random();
		n = randomGenerator.nextInt(n);
		n += 1;
		@SuppressLint("SimpleDateFormat") SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
		String format = s.format(new Date());
		String NamePhoto = "chat"+n+"_"+format+".jpg";
		return NamePhoto;
	}

	/**
	 * Maps which_image 1 to 3 to the fixed storage names image1 to image3, so uploads overwrite
	 * and deletes target the slot's file; any other value gives a random india-prefixed jpg name.
	 */
	public String GetNameForPhoto() {
		int n = 99;
		Random randomGenerator = new Random();
		n = randomGenerator.nextInt(n);
		n += 1;
		@SuppressLint("SimpleDateFormat") SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
		String format = s.format(new Date());
		String NamePhoto;
		if(which_image==1) {
			NamePhoto = "image1";
		} else if(which_image==2){
			NamePhoto = "image2";
		} else if(which_image==3){
			NamePhoto = "image3";
		} else {
			NamePhoto = "india"+n+"_"+format+".jpg";
		}
		return NamePhoto;
	}

	/**
	 * The action bar's up arrow closes the screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				this.finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Decodes the cropped image into a Bitmap, marks the slot filled, then uploads; slot 1 goes to
	 * the profile path instead when the user has no profile picture.
	 */
	public void UploadImageToGoolgeStorage(Uri imageUri_me) {

		// Replaces dialog_global, so later dismiss calls in StartUpload and MakePhotosRightPlace
		// close this dialog.
		dialog_global = ProgressDialog.show(AddMorePics.this, "", 
				getResources().getString(R.string.uploading_photo), true);
		if(which_image==1) {
			GlideApp.with(getApplicationContext()).asBitmap().load(imageUri_me).into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap _bitmap, Transition<? super Bitmap> transition) {
					bitmap=_bitmap;
					_img_remove1.setVisibility(View.VISIBLE);
					// With no profile picture, the file itself (not the bitmap) is uploaded to the
					// profile path and StartUpload is not called.
					if(user_pic==null) {
						UploadUserPhotoProfileUrl(imageUri_me);
					} else {
						StartUpload();
					}

				}
			});
		} else if(which_image==2) {
			GlideApp.with(getApplicationContext()).asBitmap().load(imageUri_me).into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap _bitmap, Transition<? super Bitmap> transition) {
					bitmap=_bitmap;
					_img_remove2.setVisibility(View.VISIBLE);
					StartUpload();
				}
			});
		} else if(which_image==3) {
			GlideApp.with(getApplicationContext()).asBitmap().load(imageUri_me).into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap _bitmap, Transition<? super Bitmap> transition) {
					bitmap=_bitmap;
					_img_remove3.setVisibility(View.VISIBLE);
					StartUpload();
				}
			});
		} else {
			// which_image 0 (profile slot) uploads nothing here, so the dialog is only closed.
			dialog_global.dismiss();
		}
	}

	/**
	 * Compresses bitmap to JPEG at quality 100 and writes it to UserFireBase/imageN, overwriting
	 * any earlier file for that slot; on success, compaction runs and closes the dialog.
	 */
	public void StartUpload() {
		String _base_url=getResources().getString(R.string.firbase_storage_url);
		FirebaseStorage storage = FirebaseStorage.getInstance();
		StorageReference storageRef =  storage.getReferenceFromUrl(_base_url);
		String full_photo_name=GetNameForPhoto();
		// The name comes from which_image, so the slot must not change between the click and this
		// call.
		StorageReference imageRef = storageRef.child(UserFireBase+"/"+full_photo_name);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// Checked after the storage reference is built; with no decoded image, a toast is shown
		// and nothing is uploaded.
		if(bitmap==null){
			Toast.makeText(this, getResources().getString(R.string.image_size_too_large_choose_another_image), Toast.LENGTH_SHORT).show();
			return;
		}

		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] data = baos.toByteArray();
		//upload the byte
		UploadTask uploadTask = imageRef.putBytes(data);
		uploadTask.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception exception) {
				dialog_global.dismiss();
			}
		}).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
			@Override
			public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
				// A slot filled out of order may leave a gap, so compaction runs after each
				// successful upload; when there is none, it just dismisses the dialog.
				MakePhotosRightPlace();
			}
		});
	}

    /**
     * Profile URL sent as photo_path by UpdateUserPicProfile; filled from a slot-1 load or from
     * the profile upload's download link.
     */
    String new_url_photo="";
	/**
	 * Uploads the file to ixnonix/ProfileImage/<UserID>, overwriting any earlier profile
	 * image, then posts its download URL to the server.
	 */
	private void UploadUserPhotoProfileUrl(Uri filepath) {

		// Closes any running upload dialog before showing a new one, so only one is visible.
		if(dialog_global.isShowing()) {
			if(dialog_global!=null) {
				dialog_global.dismiss();
			}
		}

		dialog_global = ProgressDialog.show(AddMorePics.this, "",getString(R.string.uploading_photo), true);
		// A fixed path per user id, so each new profile upload overwrites the previous file.
		uploadRef = FirebaseStorage.getInstance().getReference().child("ixnonix").child("ProfileImage").child(UserID);
		UploadTask uploadTask = uploadRef.putFile(filepath);
		// The continuation rethrows an upload failure so it reaches the listeners below as a
		// failed task; on success, it chains to the download URL.
		uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>()
		{
			@Override
			public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
				if (!task.isSuccessful()) {
					throw task.getException();}
				return uploadRef.getDownloadUrl();
			}
		}).addOnCompleteListener(new OnCompleteListener<Uri>() {
			@Override
			public void onComplete(@NonNull Task<Uri> task) {
				// Only a resolved URL is stored and posted; a failed upload or URL lookup shows a
				// no-photo toast instead.
				if (task.isSuccessful()) {
					Uri downloadLink = task.getResult();
					new_url_photo=String.valueOf(downloadLink);
					dialog_global.dismiss();
					UpdateUserPicProfile();
				}
				else {
					dialog_global.dismiss();
					Toasty.info(AddMorePics.this,getString(R.string.no_photo_uploaded), Toast.LENGTH_SHORT,true).show();
				}
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(@NonNull Exception e) {
				dialog_global.dismiss();
				Toasty.info(AddMorePics.this,getString(R.string.no_photo_uploaded), Toast.LENGTH_SHORT,true).show();
			}
		});

		// Progress as a whole percentage: with 512 of 2048 bytes sent, 512*100/2048 gives 25;
		// multiplying by 100L first keeps integer division from truncating to 0.
		uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
			@Override
			public void onProgress(UploadTask.TaskSnapshot task) {
				long progress = task.getBytesTransferred() * 100L / task.getTotalByteCount();
			}
		});
	}

	/**
	 * Explains why permissions are needed and offers to open this app's system settings page,
	 * identified by a package URI.
	 */
	public void GetPermissions() {
		String title = getResources().getString(R.string.need_permissions);
		String message = getResources().getString(R.string.the_application_needs_access_to_files);
		String btnText = getResources().getString(R.string.give_permissions);
		String btnText2 = getResources().getString(R.string.cancel);

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(
				message);
		builder.setPositiveButton(btnText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				// ACTION_APPLICATION_DETAILS_SETTINGS with a package: URI opens the settings
				// screen for this app, where permissions can be granted by hand.
				Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.fromParts("package", getPackageName(), null);
				i.setData(uri);
				startActivity(i);
				Toast.makeText(getBaseContext(),getResources().getString(R.string.You_will_be_taken_to_the_application_settings), Toast.LENGTH_LONG).show();
			}
		});
		builder.setNegativeButton(btnText2, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}

	// Moves the remaining extra photos forward so the slots have no gaps
	public void MakePhotosRightPlace() {


		// Slot 1 empty: with slot 3 filled, slot 3 moves to 1 (move 1); otherwise, with only slot
		// 2 filled, slot 2 moves to 1 (move 2). For example, with 1 empty and 2 and 3 filled,
		// photo 3 goes to slot 1 and the order becomes 3, 2.
		if(_img_remove1.getVisibility()==View.INVISIBLE ) {
			if (_img_remove3.getVisibility() == View.VISIBLE) {
				which_place=1;
				UploadImageToGoolgeStorageByPlace("image1");
			} else if (_img_remove2.getVisibility() == View.VISIBLE) {
				which_place=2;
				UploadImageToGoolgeStorageByPlace("image1");
			} else {
				dialog_global.dismiss();
			}
		} else if(_img_remove2.getVisibility()==View.INVISIBLE ){
			// Slots 1 filled, 2 empty and 3 filled: slot 3 moves to 2 (move 3). In any layout
			// already without gaps, the dialog is just dismissed.
			if (_img_remove3.getVisibility() == View.VISIBLE) {
				which_place=3;
				UploadImageToGoolgeStorageByPlace("image2");
			} else {
				dialog_global.dismiss();
			}
		} else {
			dialog_global.dismiss();
		}
	}

	/**
	 * Copies the source slot's rendered image into the target file named by my_photo; on success,
	 * it deletes the source file and reloads all slots.
	 */
	public void UploadImageToGoolgeStorageByPlace(String my_photo) {
		String _base_url=getResources().getString(R.string.firbase_storage_url);
		FirebaseStorage storage = FirebaseStorage.getInstance();
		StorageReference storageRef =  storage.getReferenceFromUrl(_base_url);
		String full_photo_name=GetNameForPhoto();
		// full_photo_name is computed but the target path uses my_photo, so the destination does
		// not depend on which_image.
		StorageReference imageRef = storageRef.child(UserFireBase+"/"+my_photo);

		// Takes the bitmap from the view currently showing the source photo. It flips the remove
		// flags before the upload, so the next MakePhotosRightPlace pass sees the target slot as
		// filled and the source slot as empty; a failed upload flips them back.
		if(which_place==1) {
			_Image3.setDrawingCacheEnabled(true);
			_Image3.buildDrawingCache();
			bitmap = _Image3.getDrawingCache();
			_img_remove3.setVisibility(View.INVISIBLE);
			_img_remove1.setVisibility(View.VISIBLE);
		} else if(which_place==2) {
			_Image2.setDrawingCacheEnabled(true);
			_Image2.buildDrawingCache();
			bitmap = _Image2.getDrawingCache();
			_img_remove2.setVisibility(View.INVISIBLE);
			_img_remove1.setVisibility(View.VISIBLE);


		} else if(which_place==3) {
			_Image3.setDrawingCacheEnabled(true);
			_Image3.buildDrawingCache();
			bitmap = _Image3.getDrawingCache();
			_img_remove3.setVisibility(View.INVISIBLE);
			_img_remove2.setVisibility(View.VISIBLE);
		}


		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// A view whose drawing cache is empty yields null; then nothing is uploaded and the flags
		// flipped above stay flipped.
		if(bitmap==null){
			Toast.makeText(this, getResources().getString(R.string.image_size_too_large_choose_another_image), Toast.LENGTH_SHORT).show();
			return;
		}

		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] data = baos.toByteArray();
		//upload the byte
		UploadTask uploadTask = imageRef.putBytes(data);
		uploadTask.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception exception) {
				// The photo stays where it was
				(which_place == 3 ? _img_remove2 : _img_remove1).setVisibility(View.INVISIBLE);
				(which_place == 2 ? _img_remove2 : _img_remove3).setVisibility(View.VISIBLE);
				dialog_global.dismiss();
				Toasty.info(AddMorePics.this,getString(R.string.no_photo_uploaded), Toast.LENGTH_SHORT,true).show();
			}
		}).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
			@Override
			public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
				// Moves 1 and 3 both come from slot 3 and move 2 from slot 2, so which_image is
				// set to the source before RemoveImage deletes it. That delete's success resets
				// the source view and calls MakePhotosRightPlace again, repeating until no gap
				// remains.
				if (which_place == 1 || which_place == 3) {
					which_image = 3;
					RemoveImage();
				} else if (which_place == 2) {
					which_image = 2;
					RemoveImage();
				}
				dialog_global.dismiss();
				// Reloads URLs so the moved photo appears from its new storage file.
				LoadPhotos();
			}
		});
	}

	/**
	 * Posts the full user record with cmd updateUserInfo and photo_path set from new_url_photo; on
	 * success, it re-reads the record through LoadUserDataAndLogin. Errors are only logged, and
	 * the screen is not changed.
	 */
	private void UpdateUserPicProfile() {

		VolleyMultipartRequest smr = new VolleyMultipartRequest(Request.Method.POST, upLoadServerUri, new Response.Listener<NetworkResponse>() {
			@Override
			public void onResponse(NetworkResponse response) {
				String resultResponse = new String(response.data);
				LoadUserDataAndLogin();
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				String errorMessage = "Unknown error";
				NetworkResponse networkResponse = error.networkResponse;
				if (networkResponse == null) {
					if (error.getClass().equals(TimeoutError.class)) {
						errorMessage = "Request timeout";
					} else if (error.getClass().equals(NoConnectionError.class)) {
						errorMessage = "Failed to connect server";
					}
				} else {
					String result = new String(networkResponse.data);
					try {
						JSONObject response = new JSONObject(result);
						String status = response.getString("status");
						String message = response.getString("message");
						Log.e("Error Status", status);
						Log.e("Error Message", message);
						if (networkResponse.statusCode == 404) {
							errorMessage = "Resource not found";
						} else if (networkResponse.statusCode == 401) {
							errorMessage = message+" Please login again";
						} else if (networkResponse.statusCode == 400) {
							errorMessage = message+" Check your inputs";
						} else if (networkResponse.statusCode == 500) {
							errorMessage = message+" Something is getting wrong";
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Log.i("Error", errorMessage);
				error.printStackTrace();
			}
		}
		) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				GetInformation usuario= new GetInformation(AddMorePics.this);
				// This local versionuser shadows the field and is read again from GetInformation
				// when Volley builds the body.
				String versionuser=usuario.GetVersionUser();
				String deviceName = GetInformation.getDeviceName();
				String versionphone=usuario.GetVersionDevice();

				// The carrier name is taken from the device's current network operator.
				TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
				String career_= telephonyManager.getNetworkOperatorName();

				params.put("cmd", "updateUserInfo");
				params.put("app-version-android", versionuser);
				params.put("token", "");
				params.put("user_id", UserID);
				params.put("nickname", UserName);
				params.put("country_code", UserCountry);
				params.put("app_version", versionuser);
				params.put("device", deviceName);
				params.put("os_version", versionphone);
				params.put("birthday_year", UserBirthday);
				params.put("gender", UserGender);
				params.put("aboutUser", UserAbout);
				params.put("carrier", career_);
				params.put("reports", "0");
				// The same field name is sent whether the URL came from a slot-1 load or from the
				// profile upload.
				params.put("photo_path", new_url_photo);

				return params;
			}
		};

		// Volley runs the request off the main thread and delivers both listeners back on it.
		VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(smr);
	}

	/**
	 * Requests the user record by email (cmd fetchUserInfo), stores user_info.photo through Users,
	 * and shows it as the profile image.
	 */
	private void LoadUserDataAndLogin() {

		VolleyMultipartRequest smr = new VolleyMultipartRequest(Request.Method.POST, upLoadServerUri, new Response.Listener<NetworkResponse>() {
			@Override
			public void onResponse(NetworkResponse response) {

				String _base_photo = getResources().getString(R.string.photos_url);
				String resultResponse = new String(response.data);
				Log.e(TAG, "Response from url: " + resultResponse);
				Users user = new Users(AddMorePics.this);

				try {

					JSONObject jObject = new JSONObject(resultResponse);
					JSONObject profile_user = jObject.getJSONObject("user_info");
					String profile = profile_user.getString("photo");
					// An empty photo field clears the stored photo; any other value is stored raw,
					// and only the displayed URL gets the photos_url prefix when it is relative.
					if (profile != null && profile.equals("")) {
						user.AddUserPhoto(null);

					} else {
						user.AddUserPhoto(profile_user.getString("photo"));
						if (!profile.startsWith("http")) profile = _base_photo + profile;
					}

					RequestOptions options = new RequestOptions();
					options.placeholder(R.drawable.profile_image1);
					options.error(R.drawable.profile_image1);
					// A JSON error is caught below, so a malformed reply leaves the profile view
					// unchanged.
					Glide.with(getApplicationContext()).setDefaultRequestOptions(options).load(profile).into(_ImageUser);


				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				String errorMessage = "Unknown error";
				NetworkResponse networkResponse = error.networkResponse;
				if (networkResponse == null) {
					if (error.getClass().equals(TimeoutError.class)) {
						errorMessage = "Request timeout";
					} else if (error.getClass().equals(NoConnectionError.class)) {
						errorMessage = "Failed to connect server";
					}
				} else {
					String result = new String(networkResponse.data);
					try {
						JSONObject response = new JSONObject(result);
						String status = response.getString("status");
						String message = response.getString("message");
						Log.e("Error Status", status);
						Log.e("Error Message", message);
						if (networkResponse.statusCode == 404) {
							errorMessage = "Resource not found";
						} else if (networkResponse.statusCode == 401) {
							errorMessage = message+" Please login again";
						} else if (networkResponse.statusCode == 400) {
							errorMessage = message+" Check your inputs";
						} else if (networkResponse.statusCode == 500) {
							errorMessage = message+" Something is getting wrong";
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Log.i("Error", errorMessage);
				error.printStackTrace();
			}
		}
		) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();

				params.put("cmd", "fetchUserInfo");
				params.put("app-version-android", versionuser);
				params.put("email", UserEmail);

				return params;
			}
		};

		VolleySingleton.getInstance(this).addToRequestQueue(smr);
	}




	/**
	 * Builds a name like and137 followed by yyyyMMdd_HHmmss, with n from 1 to 9999 and no
	 * separator between number and date.
	 */
	public String GetNameForMe() {
		int n = 9999;
		Random randomGenerator = new Random();
		n = randomGenerator.nextInt(n);
		n += 1;
		@SuppressLint("SimpleDateFormat") SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
		String format = s.format(new Date());
		String NamePhoto = "and"+n+format;
		return NamePhoto;
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the camera output path so onActivityResult can rebuild the picker after the
		// activity is recreated.
		outState.putString("picker_path", pickerPath);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restores the path only when it was saved; otherwise pickerPath keeps its current value.
		if ((savedInstanceState != null) && savedInstanceState.containsKey("picker_path")) {
			pickerPath = savedInstanceState.getString("picker_path");
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the shared bitmap's pixels when the screen is destroyed.
		if(bitmap!=null) {
			bitmap.recycle();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onPause(){
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
