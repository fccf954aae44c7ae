// Stand-in for the support library's FragmentActivity (com.android.support:support-fragment 28.0.0), which is
// not on the classpath: the refresh header asks whether its context is one; the app's activities are AndroidX
// ones, so it never is.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
