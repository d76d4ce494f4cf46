// Stand-in for androidx.appcompat's AppCompatActivity (served only from Google's repository):
// a plain framework Activity. The members the app calls (onCreate, requestPermissions,
// onRequestPermissionsResult, startActivityForResult) are the framework's own.
package androidx.appcompat.app;

import android.app.Activity;

/**
 * Adds nothing to Activity here; AndroidX's extends FragmentActivity.
 */
public class AppCompatActivity extends Activity {
}
