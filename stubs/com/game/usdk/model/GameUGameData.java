// Stand-in for the unified game SDK host that loads the channel plug-in (the host is not rebuilt).
package com.game.usdk.model;

/**
 * Role data that the game reports; dataType says on what occasion (1002 enter server, 1003 level up, 1004 role info).
 */
public class GameUGameData {
    public int dataType;
    public String roleId;
    public String roleName;
    public int roleLevel;
    public String zoneId;
    public String zoneName;
    public String remainCoin;
    public String partyName;
    public String vipLevel;
    public String roleCTime;
    public String roleLevelMTime;

    public int getDataType() {
        return dataType;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public String getZoneId() {
        return zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public String getRemainCoin() {
        return remainCoin;
    }

    public String getPartyName() {
        return partyName;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public String getRoleCTime() {
        return roleCTime;
    }

    public String getRoleLevelMTime() {
        return roleLevelMTime;
    }
}
