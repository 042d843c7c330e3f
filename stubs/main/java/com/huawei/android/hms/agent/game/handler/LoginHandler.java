/*
 * Stand-in for the Huawei HMS agent's handler type (the HMS agent is not served by a registry).
 */
package com.huawei.android.hms.agent.game.handler;

import com.huawei.hms.support.api.entity.game.GameUserData;

public interface LoginHandler {
    void onResult(int retCode, GameUserData userData);

    void onChange();
}
