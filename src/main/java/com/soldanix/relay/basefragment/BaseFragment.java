/*
 * Base class for fragments: a plain Fragment with two abstract refresh hooks, update and updateOn,
 * that every subclass must implement.
 */
package com.soldanix.relay.basefragment;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    public abstract void update();

    public abstract void updateOn();

}
