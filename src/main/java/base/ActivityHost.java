package base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base class of the app's screens: an {@link AppCompatActivity} with action bar and fragment
 * manager, which the screens extend.
 */
public class ActivityHost extends AppCompatActivity {
}
