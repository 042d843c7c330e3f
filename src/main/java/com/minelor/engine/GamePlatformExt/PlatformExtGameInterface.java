package com.minelor.engine.GamePlatformExt;

/**
 * The game side that the platform layer is started with.
 */
public interface PlatformExtGameInterface {
}
