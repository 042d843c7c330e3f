/*
 * Stand-in for the Huawei HMS SDK's signed-in player,
 * which no registry serves: the fields that the game reads and sets.
 */
package com.huawei.hms.support.api.entity.game;

public class GameUserData {
    public String playerId;
    public String displayName;
    public Integer playerLevel;
    public Integer isAuth;
    public String ts;
    public String gameAuthSign;

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Integer getPlayerLevel() {
        return playerLevel;
    }

    public Integer getIsAuth() {
        return isAuth;
    }

    public String getTs() {
        return ts;
    }

    public String getGameAuthSign() {
        return gameAuthSign;
    }
}
