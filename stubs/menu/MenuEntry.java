// Stands in for appcompat's menu item implementation as the first commit names it. The first
// commit calls no member of it.
package menu;

public class MenuEntry {
}
