/*
 * Stand-in for the Huawei HMS SDK's player info,
 * which no registry serves: the fields that the game reads and sets.
 */
package com.huawei.hms.support.api.entity.game;

public class GamePlayerInfo {
    public String rank;
    public String role;
    public String area;
    public String sociaty;
}
