// Stands in for the material TabLayout's tab-selection listener that drives a ViewPager. The first
// commit's implementation only holds the pager.
package ui.tabs;

public interface PagerCallback {
}
