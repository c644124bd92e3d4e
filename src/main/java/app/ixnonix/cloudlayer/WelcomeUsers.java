/*
 * Offers a user three ways in, each started by a button. Login and signup open on top of this
 * screen. The guest choice opens the main screen and finishes this one.
 */
package app.ixnonix.cloudlayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.ixnonix.cloudlayer.users.LoginActivity;
import app.ixnonix.cloudlayer.users.SignupActivity;

/**
 * First screen of a user who is not registered: log in, create an account, or look around as a guest.
 */
public class WelcomeUsers extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_users);

        // Login and signup leave this screen in the back stack, so Back from them returns here.
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WelcomeUsers.this, LoginActivity.class));
            }
        });
        findViewById(R.id.btn_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WelcomeUsers.this, SignupActivity.class));
            }
        });
        findViewById(R.id.btn_guest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WelcomeUsers.this, MainActivity.class));
                // Finishing means Back from the main screen does not bring a guest back to this
                // welcome screen.
                finish();
            }
        });
    }
}
