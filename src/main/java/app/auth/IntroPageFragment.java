/*
 * Shows one intro page. onCreate copies the headline, subheader, description and image resource id
 * from the fragment arguments, and onCreateView puts them into the inflated layout and loads the
 * image through Glide. The argument keys match those written by IntroPagerAdapter.getItem.
 */
package app.auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.quasania.quasania.R;

import app.core.PreloadDefaults;
import app.log.AppResourceHolder;
import app.account2.SyncSession;

/**
 * A custom {@link Fragment} class that displays the content of each intro/onboarding screen
 */
public class IntroPageFragment extends Fragment implements PreloadDefaults {

    public String headline, subheader, description;
    public int imageResId;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the texts stay null and imageResId stays 0, and onCreateView uses
        // those defaults.
        if (getArguments() != null) {
            headline = getArguments().getString("headline");
            subheader = getArguments().getString("subheader");
            description = getArguments().getString("description");
            imageResId = getArguments().getInt("image");
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // inflate the intro page layout
        View rootView = inflater.inflate(R.layout.fragment_intro_screen_page, container, false);

        // different attributes of the intro page layout
        ImageView imageView = rootView.findViewById(R.id.intro_image);
        TextView headlineText = rootView.findViewById(R.id.intro_headline);
        TextView subheaderText = rootView.findViewById(R.id.intro_subheader);
        TextView descriptionText = rootView.findViewById(R.id.intro_description);

        // set letter spacing
        headlineText.setLetterSpacing(0.2f);
        subheaderText.setLetterSpacing(0.1f);

        // A failed image load is logged, and the page still shows its texts.
        try { com.bumptech.glide.Glide.with(getContext()).load(imageResId).into(imageView); } catch (Exception exc) { AppResourceHolder.getInstance().logException(exc); }

        // setting header
        headlineText.setText(headline);

        // setting subheader
        subheaderText.setText(subheader);

        // setting description
        descriptionText.setText(description);

        // return the current screen as a view
        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Refreshes the login session's context on every resume; any exception is dropped
        // silently.
        try { SyncSession.getLoginSession().initContext(getActivity().getApplicationContext()); } catch(Exception exc) {}
    }
}
