/*
 * Plain holder, sent as the message object of a charge request.
 */
package com.minelor.engine.GamePlatformExt;

/**
 * A charge request from the engine.
 */
public class ChargeInfo {
    public String sku;
    public boolean isQuickCharge;
}
