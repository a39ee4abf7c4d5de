package com.soldanix.skydance.bean;

import java.util.List;

public interface OnControllerChangedListener {
    /**
     * Called when a scan ends, with every controller that answered (possibly none).
     */
    void onControllerListChanged(List<SkyDanceController> controllersList);
}
