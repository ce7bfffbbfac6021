/*
 * Checks how a chat message splits a shared link from its text: each case builds a message whose
 * extra map carries a type, then compares getBundledUrl and getTextWithoutUrl with the raw text.
 */
package de.quasania.quasania.messaging;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A chat message that shares a diary or a user shows its link apart from the text written with it. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageTest {

    /**
     * Stores the given type under the "type" key of the extra map and holds every other
     * constructor argument fixed, so only the text, type and deleted flag differ between cases.
     */
    private static ChatMessage message(String text, String type, boolean deleted) {
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("type", type);
        return new ChatMessage(1, null, 7, 9, text, 100L, null, deleted, true, false, extra, null);
    }

    @Test
    public void sharedLinkIsSplitFromItsText() {
        ChatMessage shared = message("https://app.share.example/diary/12\nLook at my dress", "diary", false);
        assertEquals("https://app.share.example/diary/12", shared.getBundledUrl());
        assertEquals("Look at my dress", shared.getTextWithoutUrl());

        // A message that is only a link leaves an empty string as its text, not null.
        ChatMessage onlyLink = message("https://app.share-new.example/user/anna", "user", false);
        assertEquals("https://app.share-new.example/user/anna", onlyLink.getBundledUrl());
        assertEquals("", onlyLink.getTextWithoutUrl());

        // With type "text" the whole string stays as the text, link included, even though it
        // starts with a link.
        ChatMessage plain = message("https://app.share.example/diary/12 is nice", "text", false);
        assertEquals("https://app.share.example/diary/12 is nice", plain.getTextWithoutUrl());
    }
}
