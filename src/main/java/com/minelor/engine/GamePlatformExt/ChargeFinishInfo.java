/*
 * Plain holder, sent as the message object of a charge-finish request.
 */
package com.minelor.engine.GamePlatformExt;

/**
 * The engine's word that a charge has ended.
 */
public class ChargeFinishInfo {
    public boolean isSucess;
}
