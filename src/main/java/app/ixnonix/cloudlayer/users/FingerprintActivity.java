/*
 * Shows the fingerprint screen and first checks that a sensor exists and at least one finger is
 * enrolled; if not, it hands off to LoginActivity and closes. When both checks pass it starts one
 * FingerprintManager authentication. The callback opens MainActivity on a match and reports
 * mismatches and errors in the status text. The CancellationSignal made for that authentication is
 * cancelled in onDestroy, so the sensor stops listening once the screen is gone.
 */
package app.ixnonix.cloudlayer.users;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ixnonix.cloudlayer.MainActivity;
import app.ixnonix.cloudlayer.R;

/**
 * The app's lock for users who set up the fingerprint: a recognised finger opens the main screen.
 */
@SuppressWarnings("deprecation")
public class FingerprintActivity extends AppCompatActivity {

    TextView _statusText;
    /**
     * Created only when authentication actually starts, so it stays null on the fallback path.
     */
    CancellationSignal cancellationSignal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint);
        _statusText = findViewById(R.id.txt_finger_status);

        FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()
                || !fingerprintManager.hasEnrolledFingerprints()) {
            // Without a sensor the lock can't be opened here: log in with the password instead.
            _statusText.setText(R.string.fingerprint_not_available);
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        cancellationSignal = new CancellationSignal();
        // No crypto object is passed, so a success only says that an enrolled finger matched.
        fingerprintManager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                startActivity(new Intent(FingerprintActivity.this, MainActivity.class));
                finish();
            }

            @Override
            public void onAuthenticationFailed() {
                // A finger that does not match does not end the session; the sensor keeps
                // listening for another try.
                _statusText.setText(R.string.fingerprint_not_recognized);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // An error ends this authentication and no new one is started, so the screen stays
                // open showing the system's message.
                _statusText.setText(errString);
            }
        }, null);
    }

    @Override
    protected void onDestroy() {
        // Skipped when onCreate returned through the fallback path before a signal was made.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
        super.onDestroy();
    }
}
