// Stand-in for androidx.appcompat's AppCompatActivity (AAR only): a FragmentActivity; its
// support action bar is the framework's action bar.
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
