package app.auth;

import android.os.Bundle;

import androidx.fragment.app.m0_2;
import androidx.fragment.app.r0_2;
import androidx.fragment.app.u_2;

import de.quasania.quasania.auth.IntroScreenActivity;

/**
 * A pager adapter that customises the content of the intro pages based on the position in
 * the workflow
 */
public final class IntroPagerAdapter extends r0_2 {

    public final IntroScreenActivity activity;

    /**
     * m is passed straight to the superclass.
     */
    public IntroPagerAdapter(IntroScreenActivity activity, m0_2 m) {
        super(m);

        this.activity = activity;
    }

    @Override
    public int c() {
        // The page count follows introPages, so positions given to m stay within 0 to size - 1.
        return activity.introPages.size();
    }

    @Override
    public u_2 m(int position) {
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

        myFragment.g0(bundle);

        // return screen containing the correct intro content
        return myFragment;
    }
}
