/*
 * A contract for a host that can replace, set a default for, or hide the fragment in the container
 * with the given id.
 */
package pl.bramevex.smartzoo.common;

import android.support.v4.app.Fragment;

public interface FragmentSwitcher {
	public void switchFragment(int containerId, Fragment newFragment, Integer backStackIndex, String tag);
	public void setDefaultDetailsFragment(int containerId, Fragment fragment);
	public void hideFragment(int containerId);
}
