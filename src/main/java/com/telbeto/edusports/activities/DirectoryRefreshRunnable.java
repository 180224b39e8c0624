/*
 * Refresh step run on the directory activity. It adds the cache key to the cache, reloads and
 * redraws the entries, then loads the first entry by its id.
 */
package com.telbeto.edusports.activities;

class DirectoryRefreshRunnable implements Runnable {
    final DirectoryActivity activity;

    DirectoryRefreshRunnable(DirectoryActivity directoryActivity) {
        activity = directoryActivity;
    }

    public void run() {
        activity.cache.add(activity.cacheKey);
        // Entries are reloaded before the view refresh, so both the view and the first-entry check
        // below see the new list.
        activity.reloadEntries();
        activity.refreshView();
        // Loads the first entry only when the list has one.
        if (!activity.entries.isEmpty()) {
            activity.loader.load(activity.entries.get(0).id);
        }
    }
}
