package app.sync;

/**
 * An info notification sent by the server: the texts of the notification itself, the header and
 * text of the screen it opens, and up to two buttons with links.
 */
public final class InfoNotification {

    public final int infoId;
    public final boolean showCloseButton;
    public final String channelId;
    public final String button1Text;
    public final String button2Text;
    public final String button1Link;
    public final String button2Link;
    public final String infoText;
    public final String headerText;
    public final String description;
    public final String title;

    public InfoNotification(int infoId, boolean showCloseButton, String channelId, String button1Text, String button2Text,
                            String button1Link, String button2Link, String infoText, String headerText,
                            String description, String title) {
        this.infoId = infoId;
        this.showCloseButton = showCloseButton;
        this.channelId = channelId;
        this.button1Text = button1Text;
        this.button2Text = button2Text;
        this.button1Link = button1Link;
        this.button2Link = button2Link;
        this.infoText = infoText;
        this.headerText = headerText;
        this.description = description;
        this.title = title;
    }
}
