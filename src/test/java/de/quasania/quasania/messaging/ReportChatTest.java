/*
 * Reports a chat and checks the request that reaches the test backend. The sender syncs, opens a
 * chat with the partner by id, takes the report path in the dialog, writes a reason and confirms.
 * The last request the store received must be a report whose payload joins the reporter's id,
 * "chat", the partner's id, a generated title naming both users, and the reason, separated by
 * colons.
 */
package de.quasania.quasania.messaging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import de.quasania.quasania.AppHost;
import de.quasania.quasania.R;
import de.quasania.quasania.user.ReportContentActivity;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Reporting a chat names the chat partner, whose id the report screen gets from the chat. */
@RunWith(RobolectricTestRunner.class)
public class ReportChatTest {

    @Test
    public void chatReportNamesThePartner() throws Exception {
        AppHost.account("anna", "Secret123!");
        AppHost.account("berta", "Secret123!");
        AppHost.signIn("anna", "Secret123!");
        ChatRoundTripTest.sync();
        int anna = ChatRoundTripTest.userId("anna");
        int berta = ChatRoundTripTest.userId("berta");

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", berta)).setup().get();
        chat.findViewById(R.id.chat_report).performClick();
        // The report path is behind the dialog's negative button, and idling the main looper
        // afterwards lets the report screen's start be recorded before it is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ReportContentActivity report = Robolectric.buildActivity(ReportContentActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        report.textField.setText("Unkind words");
        report.findViewById(R.id.report_content_ok).performClick();
        AppHost.waitFor(report::isFinishing);

        // Only the newest entry is checked: index 0 holds the request kind and index 1 its
        // payload.
        List<String[]> received = AppHost.backend().store().received;
        assertEquals("report", received.get(received.size() - 1)[0]);
        assertEquals(anna + ":chat:" + berta + ":Chat Report from anna (" + anna + ") for user berta (" + berta + "):Unkind words",
                received.get(received.size() - 1)[1]);
    }
}
