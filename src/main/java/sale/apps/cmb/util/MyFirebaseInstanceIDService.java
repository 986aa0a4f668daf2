package sale.apps.cmb.util;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Receives instance ID token refreshes; the new token is only logged and handed to a method that
 * does nothing.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

  private static final String TAG = "MyFirebaseIIDService";

  @Override
  public void onTokenRefresh() {
    // Get updated InstanceID token.
    String refreshedToken = FirebaseInstanceId.getInstance().getToken();
    // The full token is written to the debug log.
    Log.d(TAG, "Refreshed token: " + refreshedToken);

    sendRegistrationToServer(refreshedToken);
  }

  /**
   * Does nothing with the token.
   *
   * @param token The new token.
   */
  private void sendRegistrationToServer(String token) {
  }
}
