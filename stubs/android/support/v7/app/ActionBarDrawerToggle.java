// Stand-in for the support library's ActionBarDrawerToggle, written from this app's
// calls: syncState() gives the Toolbar a navigation button that opens and closes the
// drawer.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;

public class ActionBarDrawerToggle {

	private final DrawerLayout drawerLayout;
	private final Toolbar toolbar;

	public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar) {
		this.drawerLayout = drawerLayout;
		this.toolbar = toolbar;
	}

	public void syncState() {
		// A system icon, not the library's drawer-arrow drawable.
		toolbar.setNavigationIcon(android.R.drawable.ic_menu_sort_by_size);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (drawerLayout.isDrawerOpen()) {
					drawerLayout.closeDrawers(true);
				} else {
					drawerLayout.openDrawer(Gravity.START);
				}
			}
		});
	}
}
