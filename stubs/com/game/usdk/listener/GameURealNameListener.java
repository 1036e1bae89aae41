// Stand-in for the unified game SDK host that loads the channel plug-in (the host is not rebuilt).
package com.game.usdk.listener;

public interface GameURealNameListener {}
