/*
 * Wraps an Activity to show the app's share, rate, profile photo and VIP offer prompts. The
 * constructor caches three strings from resources, and ShareApp and TellYourFriendAbout put them
 * into share intents. GooglePlay, AddPhotoToYourAccount and OfferPayments each keep a countdown in
 * their own SharedPreferences file. A call that finds the countdown above zero lowers it by one
 * and saves it. The call that finds zero shows a non-cancelable dialog whose buttons store a new
 * countdown value, while a per-instance Boolean flag blocks a second dialog of that kind until a
 * button sets it back to true.
 */
package app.ixnonix.cloudlayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import app.ixnonix.cloudlayer.users.EditUserProfile;
import app.ixnonix.cloudlayer.users.Users;

import java.util.Random;

/**
 * this class lets users share your app on whatsapp or telegram, and shows the
 * rate, profile photo and vip offer reminders
 */

public class ShareAndLike {
    /**
     * Guards OfferPayments: false from the moment its dialog is built until one of its buttons is
     * clicked, so calls in that time do nothing.
     */
    Boolean flag_alert=true;

    private String MY_APP_NAME;
    private String GOOGLEPLAY ;
    private String MAKESHARE ;

    /**
     * Countdown start for the rate prompt. A fresh install reads 20 by default, counts down to 0
     * over 20 calls and shows the dialog on the 21st call.
     */
    final int MANYTIMETOGETMESSAGERATE = 20;
    /**
     * Same kind of countdown for the VIP offer, restored by its maybe-later button; the yes button
     * stores 20 instead.
     */
    final int MANYTIMETOGETMESSAGEOFFER = 40;
    /**
     * Countdown start for the profile photo prompt, used as the default and as the value both of
     * its buttons restore.
     */
    final int SETUSERPHOTO = 15;

    private Activity myactivity;
    /**
     * Guards GooglePlay the same way flag_alert guards OfferPayments.
     */
    Boolean flag_play=true;
    /**
     * Guards AddPhotoToYourAccount the same way.
     */
    Boolean flag_alert_photo=true;


    /**
     * Reads the app name, googleplay and makeshare strings once so the share methods can reuse
     * them.
     */
    public ShareAndLike(Activity myactivity) {
        this.myactivity = myactivity;
        MY_APP_NAME = myactivity.getResources().getString(R.string.app_name);
        GOOGLEPLAY = myactivity.getResources().getString(R.string.googleplay);
        MAKESHARE = myactivity.getResources().getString(R.string.makeshare);
    }

    /**
     * this code to create an Alert dialog for show messages to user
     * @param message
     */
    void AlertD(String message){

        // The Done listener is empty; AlertDialog dismisses itself on a button click, so the
        // button only closes it.
        new AlertDialog.Builder(myactivity).setTitle(R.string.app_name).setMessage(message)
                .setPositiveButton(myactivity.getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) { }}).show();

    }

    /**
     * this code will allow user to share the app through any app he have like facebook or twiter
     */
    void ShareApp(){

        // Plain text goes through the system chooser titled with the app name, with the googleplay
        // string as body and makeshare as subject; the receiving app decides how to use each.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, MAKESHARE);
        sendIntent.putExtra(Intent.EXTRA_TEXT, GOOGLEPLAY);
        myactivity.startActivity(Intent.createChooser(sendIntent, MY_APP_NAME));
    }

    /**
     * this code is to ask the user to rate your app in google play after a number of uses.
     */
    void GooglePlay(){

        // The rate button stores this version string, so after rating, the prompt comes back only
        // when it differs.
        String versionapp=new GetInformation(myactivity).GetVersionUser();

        if(flag_play) {
            final SharedPreferences pref_rating = myactivity.getApplication().getSharedPreferences("RATTINGAPP", Context.MODE_PRIVATE);
            Boolean rating_before = pref_rating.getBoolean("rating_before", false);
            final String rating_version = pref_rating.getString("rating_version", null);
            int remember_soon = pref_rating.getInt("remember_soon", MANYTIMETOGETMESSAGERATE);
            // Prompts only if the user never rated or rated another version. The rate button
            // leaves remember_soon at 0, so on a new version the dialog shows on the first call
            // instead of after another countdown.
            if ((!rating_before) || (rating_before && !rating_version.equals(versionapp))) {
                if (remember_soon == 0) {
                    // Cleared before showing so calls made while the dialog is open are ignored;
                    // since the dialog cannot be cancelled, it is set back only through one of the
                    // two buttons.
                    flag_play=false;
                    final String appPackageName = myactivity.getApplication().getPackageName(); // getPackageName() from Context or Activity object
                    AlertDialog.Builder builder = new AlertDialog.Builder(myactivity,R.style.AppCompatAlertDialogStyle);
                    builder.create();
                    builder.setTitle(myactivity.getResources().getString(R.string.rate_the_app));
                    builder.setCancelable(false);
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setMessage(myactivity.getResources().getString(R.string.rate_the_application_through_google_play));
                    builder.setPositiveButton(myactivity.getResources().getString(R.string.go_for_an_rate), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            flag_play=true;
                            // Records the rating for this version so the outer check skips the
                            // prompt until the version string changes.
                            pref_rating.edit().putBoolean("rating_before", true).apply();
                            pref_rating.edit().putString("rating_version", versionapp).apply();
                            pref_rating.edit().putInt("remember_soon", 0).apply();
                            try {
                                // Opens the store app by package name; if no activity handles
                                // market URIs, startActivity throws ActivityNotFoundException and
                                // the web page is opened instead.
                                myactivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                myactivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    });
                    builder.setNegativeButton(myactivity.getResources().getString(R.string.later), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            flag_play=true;
                            // Later keeps rating_before false and restarts the full 20-call
                            // countdown.
                            pref_rating.edit().putBoolean("rating_before", false).apply();
                            pref_rating.edit().putInt("remember_soon", MANYTIMETOGETMESSAGERATE).apply();
                            dialog.cancel();
                        }
                    });
                    builder.show();
                } else {
                    if (remember_soon != 0) {
                        // A stored 5 becomes 4 here; the dialog appears only on a call that reads
                        // 0.
                        remember_soon--;
                    }
                    pref_rating.edit().putInt("remember_soon", remember_soon).apply();
                }
            }
        }
    }

    /**
     * this code asks the user to add a photo to the profile after a number of uses
     */
    void AddPhotoToYourAccount(String status) {

        String title=myactivity.getString(R.string.profile_image);
        String message ;
        String open=myactivity.getString(R.string.put_photo);

        AlertDialog.Builder builder;

          builder = new AlertDialog.Builder(myactivity,R.style.AppCompatAlertDialogStyleOffers);

        if(flag_alert_photo) {

            final SharedPreferences pref_photo = myactivity.getApplication().getSharedPreferences("PHOTOPROFILE", Context.MODE_PRIVATE);
            // Defaults to 15, so on first use there are 15 silent calls and the 16th shows the
            // prompt.
            int remember_set_photo = pref_photo.getInt("remember_set_photo", SETUSERPHOTO);

            if (remember_set_photo == 0) {

                Random rand = new Random();
                // nextInt(5) yields 0 to 4, so mypickType is 1 to 5; GetMessagePhoto maps values
                // past its last explicit branch onto its final message.
                int mypickType = rand.nextInt(5) + 1 ;
                message =GetMessagePhoto(mypickType, status);

                flag_alert_photo=false;

                builder.setTitle(title);
                builder.setCancelable(false);
                builder.setIcon(R.drawable.man_profile);
                builder.setMessage(message);

                builder.setPositiveButton(open, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        flag_alert_photo=true;

                        String myemail=new Users(myactivity).GetUserEmail();
                        // Both buttons put the countdown back to 15, so opening the editor does
                        // not stop future prompts.
                        pref_photo.edit().putInt("remember_set_photo", SETUSERPHOTO).apply();
                        Intent intent = new Intent(myactivity.getApplication(), EditUserProfile.class);
                        intent.putExtra("user_email",myemail);
                        myactivity.startActivity(intent);

                    }
                });
                builder.setNegativeButton(myactivity.getString(R.string.later), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        flag_alert_photo=true;
                        pref_photo.edit().putInt("remember_set_photo", SETUSERPHOTO).apply();
                        dialog.cancel();

                    }
                });
                builder.show();
            } else {
                if (remember_set_photo != 0) {
                    remember_set_photo--;
                }
                pref_photo.edit().putInt("remember_set_photo", remember_set_photo).apply();
            }
        }
    }
    /**
     * this code picks the profile photo reminder text by number and gender
     * @param whichmessage
     */
    public String  GetMessagePhoto(int whichmessage , String status){

        String mmess="";
             // Any status other than "m" takes the second branch, and status must not be null
             // because equals is called on it. For example, whichmessage 5 with "m" falls to
             // message4_m, and 3, 4 or 5 with any other status fall to message3_f.
             if (status.equals("m")){
                 if (whichmessage==1){
                     mmess=(myactivity.getString(R.string.message1_m));
                 }else if (whichmessage==2){
                     mmess=(myactivity.getString(R.string.message2_m));
                 }else if (whichmessage==3){
                     mmess=(myactivity.getString(R.string.message3_m));
                 }else {
                     mmess=(myactivity.getString(R.string.message4_m));

                 }
             }else {
                 if (whichmessage==1){
                     mmess=(myactivity.getString(R.string.message1_f));
                 }else if (whichmessage==2){
                     mmess=(myactivity.getString(R.string.message2_f));
                 }else {
                     mmess=(myactivity.getString(R.string.message3_f));
                 }
             }
        return mmess;
    }

    /**
     * this code is to offer the user the vip payment after a number of uses.
     */
    void OfferPayments(String message){

        String title=myactivity.getResources().getString(R.string.golden_user_btn);
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(myactivity,R.style.AppCompatAlertDialogStyleOffers);

        if(flag_alert) {

            final SharedPreferences pref_offer = myactivity.getApplication().getSharedPreferences("OFFERSVIP", Context.MODE_PRIVATE);
            // Defaults to 40; after yes it restarts at 20 and after maybe later at 40.
            int remember_soon_offer = pref_offer.getInt("remember_soon_offer", MANYTIMETOGETMESSAGEOFFER);

            if (remember_soon_offer == 0) {
                flag_alert=false;
                builder.setTitle(title);
                builder.setCancelable(false);
                builder.setIcon(R.drawable.ic_gold);
                builder.setMessage(message);

                builder.setPositiveButton(myactivity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        flag_alert=true;
                        pref_offer.edit().putInt("remember_soon_offer", 20).apply();
                        // Opens PaymentAreaNew; the offer then counts down from 20 on later calls
                        // regardless of what happens there.
                        Intent intent = new Intent(myactivity.getApplication(), PaymentAreaNew.class);
                        myactivity.startActivity(intent);

                    }
                });
                builder.setNegativeButton(myactivity.getResources().getString(R.string.maybe_later), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        flag_alert=true;
                        pref_offer.edit().putInt("remember_soon_offer", MANYTIMETOGETMESSAGEOFFER).apply();
                        dialog.cancel();

                    }
                });
                builder.show();
            } else {
                if (remember_soon_offer != 0) {
                    remember_soon_offer--;
                }
                pref_offer.edit().putInt("remember_soon_offer", remember_soon_offer).apply();
            }
        }
    }

    public  String GetWhichMessage(String which_message){
        return myactivity.getResources().getString(R.string.get_the_gold_membership_now_with_fantastic);
    }


    public  void TellYourFriendAbout(){

        final String itunes = myactivity.getApplication().getResources().getString(R.string.itunes);
        // Builds one line: the askfordownload text, the android label with the googleplay string,
        // a **** separator, then the apple label with the itunes string.
        final String TEXTSHARE = myactivity.getApplication().getResources().getString(R.string.askfordownload) + " " + myactivity.getResources()
                .getString(R.string.android) + " : " + GOOGLEPLAY +
                " **** " + myactivity.getResources().getString(R.string.apple) + " : " + itunes;
        String tellfriends = myactivity.getApplication().getResources().getString(R.string.tellfriends);

        AlertDialog.Builder builder = new AlertDialog.Builder(myactivity);
        builder.setTitle(MY_APP_NAME);
        builder.setMessage(tellfriends);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setPositiveButton(myactivity.getResources().getString(R.string.via_whatsapp)
                , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        // setPackage limits the chooser to activities in the WhatsApp package.
                        share.setPackage("com.whatsapp");
                        share.putExtra(Intent.EXTRA_TEXT, TEXTSHARE);
                        myactivity.startActivity(Intent.createChooser(share, myactivity.getResources().getString(R.string.share_with)));
                    }
                });
        builder.setNegativeButton(myactivity.getResources()
                .getString(R.string.via_telegram), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Targets Telegram only when its package is installed; otherwise a toast is shown
                // and nothing is sent.
                if (isAppAvailable(myactivity.getApplication().getApplicationContext(), "org.telegram.messenger")) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.setPackage("org.telegram.messenger");
                    share.putExtra(Intent.EXTRA_TEXT, TEXTSHARE);
                    myactivity.startActivity(Intent.createChooser(share, myactivity.getResources().getString(R.string.share_with)));
                } else {
                    Toast.makeText(myactivity, "Telegram not Installed", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Later has an empty listener and just closes the dialog.
        builder.setNeutralButton(myactivity.getResources().getString(R.string.later), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.show();
    }
    /**
     * Looks up the package's info; NameNotFoundException means it is not installed, so false is
     * returned. GET_ACTIVITIES only adds activity data to a result that is discarded.
     */
    private static boolean isAppAvailable(Context context, String appName) {

        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(appName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


}
