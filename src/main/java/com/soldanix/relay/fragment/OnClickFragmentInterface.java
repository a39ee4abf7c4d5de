package com.soldanix.relay.fragment;

import com.soldanix.relay.model.Light;

/**
 * Implemented by the activity hosting the lights tab. A click on a switched-on light hands it over
 * so the activity can open that light's control page.
 */
public interface OnClickFragmentInterface {
    void onClick(Light data);
}
