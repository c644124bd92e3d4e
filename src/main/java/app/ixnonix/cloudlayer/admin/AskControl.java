/*
 * Gates entry to the main screen behind a typed phrase. onCreate wires the OK button, which opens
 * MainActivity on an exact match and otherwise runs DoExit. DoExit blanks every stored Users
 * field, signs out of FirebaseAuth and sends the user to WelcomeUsers. Pressing Back runs the same
 * exit path.
 */
package app.ixnonix.cloudlayer.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.ixnonix.cloudlayer.MainActivity;
import app.ixnonix.cloudlayer.R;
import app.ixnonix.cloudlayer.WelcomeUsers;
import app.ixnonix.cloudlayer.users.Users;

import com.google.firebase.auth.FirebaseAuth;

public class AskControl extends AppCompatActivity {

    /**
     * Set in onCreate and used by DoExit, so DoExit must not run before onCreate has assigned it.
     */
    private FirebaseAuth mAuth;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.control_ask);

        mAuth = FirebaseAuth.getInstance();


        final EditText txtask = findViewById(R.id.txtask);

        Button btnok = findViewById(R.id.btnok);
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Exact, case-sensitive match of the whole text with a fixed string, with no
                // trimming, so a trailing space fails and leads to DoExit.
                if(txtask.getText().toString().equals("ADMIN_PASSPHRASE_PLACEHOLDER")){

                    Intent intent = new Intent(AskControl.this,MainActivity.class);
                    startActivity(intent);
                    // Finishing here removes this screen, so Back from MainActivity does not
                    // return to the prompt.
                    finish();

                }else{
                    DoExit();

                }

            }
        });


    }




    public void DoExit(){
        Users users = new Users(this);
        // cleardata runs first, then each field is written again explicitly with null or false.
        users.cleardata();
        users.AddUserAbout(null);
        users.AddUserBirthday(null);
        users.AddUserCountry(null);
        users.AddUserEmail(null);
        users.AddUserReport(false);
        users.AddUserFirebase(null);
        users.AddUserGender(null);
        users.AddUserID(null);
        users.AddUserName(null);
        users.AddUserOnesignal(null);
        users.AddUserPass(null);
        users.AddUserPhoto(null);
        users.AddUserVIP(false);

        // Both the local user data and the Firebase session are cleared before the welcome screen
        // opens.
        mAuth.signOut();
        Intent i = new Intent(AskControl.this, WelcomeUsers.class);
        startActivity(i); finish();

    }

    @Override
    public void onBackPressed() {
        DoExit();
        // DoExit has already started WelcomeUsers and called finish; super then applies the normal
        // back handling to this finishing activity.
        super.onBackPressed();
    }



}
