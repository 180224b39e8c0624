/*
 * Passes every click on the attached view to the owner SettingsFragment's toggleFilters, along
 * with the clicked view.
 */
package app.channel.ui;

import app.kast.channel.ui.SettingsFragment;
import android.view.View;

	public class ViewClickForwarder implements View.OnClickListener {
		final SettingsFragment owner;

		public ViewClickForwarder(final SettingsFragment owner) {
			this.owner = owner;
		}

		@Override
		public void onClick(final View view) {
			this.owner.toggleFilters(view);
		}

    }
