package app.channel.ui;

import android.view.View;

	/**
	 * Passes the clicked view to the owner's toggleFilters.
	 */
	class ViewClickForwarder implements View.OnClickListener {
		final SettingsFragment owner;

		ViewClickForwarder(final SettingsFragment owner) {
			this.owner = owner;
		}

		@Override
		public void onClick(final View view) {
			this.owner.toggleFilters(view);
		}

    }
