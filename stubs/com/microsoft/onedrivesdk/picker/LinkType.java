// Stand-in for the OneDrive picker's LinkType (com.microsoft.onedrivesdk:onedrive-picker, an
// AAR): the kind of link a picked file comes back as.
package com.microsoft.onedrivesdk.picker;

public enum LinkType {
    DownloadLink,
    WebViewLink
}
