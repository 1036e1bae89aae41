// Stand-in for the unified game SDK host that loads the channel plug-in (the host is not rebuilt).
package com.game.usdk.model;

/**
 * An order of the game; Platform.pay hands its fields on under these names.
 */
public class GameUOrder {
    public String productId;
    public String productName;
    public String productPrice;
    public String productCount;
    public String productDesc;
    public String coinName;
    public String coinRate;
    public String roleId;
    public String roleName;
    public String roleGrade;
    public String roleBalance;
    public String vipLevel;
    public String partyName;
    public String zoneId;
    public String zoneName;
    public String gameReceipts;
}
