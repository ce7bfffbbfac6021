package app.auth;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;

import de.quasania.quasania.auth.IntroScreenActivity;

/**
 * A pager adapter that customises the content of the intro pages based on the position in
 * the workflow
 */
public final class IntroPagerAdapter extends FragmentPagerAdapter {

    public final IntroScreenActivity activity;

    /**
     * m is passed straight to the superclass.
     */
    public IntroPagerAdapter(IntroScreenActivity activity, FragmentManager m) {
        super(m);

        this.activity = activity;
    }

    @Override
    public int getCount() {
        // The page count follows introPages, so positions given to m stay within 0 to size - 1.
        return activity.introPages.size();
    }

    @Override
    public Fragment getItem(int position) {
        // init custom intro page fragment
        IntroPageFragment myFragment = new IntroPageFragment();

        // pass the values to the fragment
        Bundle bundle = new Bundle();

        // These keys must match the ones read in IntroPageFragment: headline, subheader,
        // description, image.
        bundle.putString("headline", ((IntroPage) activity.introPages.get(position)).headline);
        bundle.putString("subheader", ((IntroPage) activity.introPages.get(position)).subheader);
        bundle.putString("description", ((IntroPage) activity.introPages.get(position)).description);
        bundle.putInt("image", ((IntroPage) activity.introPages.get(position)).image);

        myFragment.setArguments(bundle);

        // return screen containing the correct intro content
        return myFragment;
    }
}
