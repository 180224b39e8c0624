/*
 * Posted on scroll, it closes the fragment's floating menu if that menu exists and is showing.
 */
package app.channel.ui;

import com.telbeto.edusports.views.FloatingMenuView;

class ViewScrollRunnable implements Runnable {
	final ScrollListener parent;

	ViewScrollRunnable(ScrollListener b) {
		this.parent = b;
	}

	@Override
	public void run() {
		FloatingMenuView fab_menu;
		fab_menu = parent.parent.menuView.floatingMenu;
		if (fab_menu != null && fab_menu.isShowing) {
			fab_menu.dismiss();
		}
	}
}
