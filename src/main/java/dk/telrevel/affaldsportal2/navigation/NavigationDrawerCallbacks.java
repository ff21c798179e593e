/*
 * Contract for receiving the position of a tapped navigation-drawer entry.
 */
package dk.telrevel.affaldsportal2.navigation;

public interface NavigationDrawerCallbacks {

    void onNavigationDrawerItemSelected(int position);
}
