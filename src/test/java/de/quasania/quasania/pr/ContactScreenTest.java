/*
 * Opens the contact screen with the showSupportUs extra set, clicks its website, mail and support
 * rows in turn, and checks the intent each click starts. Each getNextStartedActivity call takes
 * the next recorded intent in order. The order of the clicks must therefore match the order of the
 * reads, or one row's intent would be checked against another row's expectations.
 */
package de.quasania.quasania.pr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import de.quasania.quasania.AppHost;
import de.quasania.quasania.R;
import de.quasania.quasania.commercial.SupportUsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The contact screen, opened as the settings' contact entry opens it, hands each row on to its address. */
@RunWith(RobolectricTestRunner.class)
public class ContactScreenTest {

    @Test
    public void rowsOpenTheirAddresses() throws Exception {
        // The returned backend is not used here; the call only runs whatever setup AppHost.backend
        // does before the activity is built.
        AppHost.backend();
        SocialMediaContactActivity contact = Robolectric.buildActivity(SocialMediaContactActivity.class,
                new Intent().putExtra("showSupportUs", true)).setup().get();
        // Confirms the extra took effect before the support row inside this block is clicked.
        assertEquals(View.VISIBLE, contact.findViewById(R.id.social_media_rl_support_us).getVisibility());

        contact.findViewById(R.id.social_media_contact_row_website).performClick();
        // The website row starts a view intent whose data is the site address itself.
        Intent site = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://www.maker-intl.example/", site.getDataString());

        contact.findViewById(R.id.social_media_contact_row_mail).performClick();
        // The started intent carries the mail intent in its EXTRA_INTENT extra, so the recipients
        // are read from that inner intent.
        Intent mail = shadowOf(contact).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"mail@maker-intl.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        contact.findViewById(R.id.social_media_contact_row_support_us).performClick();
        // The support row starts an explicit intent, so its component's class name identifies the
        // screen.
        assertEquals(SupportUsActivity.class.getName(), shadowOf(contact).getNextStartedActivity().getComponent().getClassName());
    }
}
