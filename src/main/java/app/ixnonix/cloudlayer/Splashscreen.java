/*
 * Plays the splash animations, then decides where the app starts. When no build number has been
 * saved yet, a non-cancelable terms dialog must be agreed to before going on, and declining closes
 * the activity. StartApp waits on a background thread, then opens the fingerprint screen if Users
 * reports one is set. Otherwise it opens MainActivity when a user name is stored, or WelcomeUsers,
 * finishing the splash in each case.
 */
package app.ixnonix.cloudlayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Html;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.ixnonix.cloudlayer.users.FingerprintActivity;
import app.ixnonix.cloudlayer.users.Users;

/**
 * this class to create a new splash for the user in new application
 */
public class Splashscreen extends Activity {

	/**
	 * Set only by StartApp; it stays null when the terms dialog is declined, hence the null check
	 * in onDestroy.
	 */
	Thread splashTread;
	@SuppressWarnings("deprecation")
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		// Requests a window surface with 8 bits per channel for red, green, blue and alpha.
		window.setFormat(PixelFormat.RGBA_8888);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splashscreen);
		StartAnimations();


	}
	/**
	 * Starts the alpha animation on the layout and the translate animation on the image, then
	 * moves straight on to the first-run check while they play.
	 */
	private void StartAnimations() {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha);
		anim.reset();
		LinearLayout l=(LinearLayout) findViewById(R.id.lin_lay);
		l.clearAnimation();
		l.startAnimation(anim);
		anim = AnimationUtils.loadAnimation(this, R.anim.translate);
		anim.reset();
		ImageView iv = (ImageView) findViewById(R.id.splash);
		iv.clearAnimation();
		iv.startAnimation(anim);
		appGetFirstTimeRun();
	}
	private void appGetFirstTimeRun() {
		final String MyPREFERENCES = "MyAPP" ;
		final SharedPreferences sharedPreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		// Build number the terms agreement is saved under. Only a stored 0 brings up the dialog;
		// any other value that differs, say 12, goes straight to StartApp and stays stored
		// unchanged.
		final int appCurrentBuild = 13;
		int appLastBuild = sharedPreferences.getInt("app_first_time", 0);
		if (appLastBuild == appCurrentBuild) {
			StartApp();
		} else {
			if (appLastBuild == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Splashscreen.this,R.style.AppCompatAlertDialogStyle);
				builder.setTitle("Terms of use");
				builder.setCancelable(false);
				builder.setIcon(R.mipmap.ic_launcher);
				builder.setMessage(Html.fromHtml("By using Indian Dating App, you agree to these terms:</b> + <br><br>. Do not abuse the application and do not violate the terms of use in any way, and you agree that your current generation is over 18 years.<br>\n" +
						"If you put an unethical image or an unethical text, your account will be permanently blocked, otherwise you will be blocked from registering or using the app on your device"));
				builder.setPositiveButton("Agree", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Saving 13 makes later launches match appCurrentBuild and skip the
						// dialog.
						sharedPreferences.edit().putInt("app_first_time", appCurrentBuild).apply();
						StartApp();
					}
				});

				builder.setNegativeButton("Not Agree", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// Closes the splash without calling StartApp; nothing was saved, so the
						// dialog shows again on the next launch.
						finish();

					}
				});
				builder.show();

			} else {
				StartApp();
			}
		}
	}

	public void StartApp(){
		splashTread = new Thread() {
			@Override
			public void run() {
				// Waits in 100 ms steps up to 3500 ms, about 3.5 seconds. An interrupt (the splash
				// is destroyed) ends the wait and starts no next screen.
				int waited = 0;
				// Splash screen pause time
				while (waited < 3500) {
					try {
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
					waited += 100;
				}

				// Order matters: a set fingerprint takes precedence even for a registered user,
				// and WelcomeUsers is used only when neither check holds.
				if(CheckIfFingerSetup()){
					Intent intent = new Intent(Splashscreen.this,
							FingerprintActivity.class);
					// NO_ANIMATION with finish() makes the switch instant and removes the splash
					// from the back stack.
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
					finish();
				}else if(IsUserRigester()) {
					Intent intent = new Intent(Splashscreen.this,
							MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
					finish();
				}else{
					Intent intent = new Intent(Splashscreen.this,
							WelcomeUsers.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
					finish();
				}

			}
		};
		splashTread.start();
	}

	public Boolean IsUserRigester(){
		String myuser = new Users(Splashscreen.this).GetUserName();
		// Only a null name counts as unregistered; an empty string still returns true.
		if(myuser == null) {
			return false;
		}else{
			return true;
		}
	}
	public Boolean CheckIfFingerSetup(){
		return new Users(Splashscreen.this).GetUserFinger();
	}



	@Override
	public void onDestroy() {
		if (splashTread != null) {
			splashTread.interrupt();
		}
		super.onDestroy();

	}
}
