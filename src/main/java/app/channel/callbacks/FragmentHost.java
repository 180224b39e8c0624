package app.channel.callbacks;

import androidx.fragment.app.Fragment;

/** The activity that shows kast pages: knows the current one and its edit option. */
public interface FragmentHost {
    void setCurrentFragment(Fragment fragment);

    void showEditOption(boolean show);
}
