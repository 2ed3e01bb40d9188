package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the support library's AppCompatActivity (the support library is not served here):
 * a plain framework Activity.
 */
public class AppCompatActivity extends Activity {
}
