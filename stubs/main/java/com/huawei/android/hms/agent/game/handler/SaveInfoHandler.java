/*
 * Stand-in for the Huawei HMS agent's handler type (the HMS agent is not served by a registry).
 */
package com.huawei.android.hms.agent.game.handler;

public interface SaveInfoHandler {
    void onResult(int rst);
}
