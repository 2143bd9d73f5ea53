/*
 * Stand-in for the Paper API (the host, which is not rebuilt): a player head's skin, from a profile or an owner.
 */
package org.bukkit.inventory.meta;

import com.destroystokyo.paper.profile.PlayerProfile;
import org.bukkit.OfflinePlayer;

public class SkullMeta extends ItemMeta {

    private PlayerProfile playerProfile;
    private org.bukkit.profile.PlayerProfile ownerProfile;
    private OfflinePlayer owningPlayer;

    public PlayerProfile getPlayerProfile() { return playerProfile; }

    public void setPlayerProfile(PlayerProfile profile) { this.playerProfile = profile; }

    public org.bukkit.profile.PlayerProfile getOwnerProfile() { return ownerProfile; }

    public void setOwnerProfile(org.bukkit.profile.PlayerProfile profile) { this.ownerProfile = profile; }

    public OfflinePlayer getOwningPlayer() { return owningPlayer; }

    public boolean setOwningPlayer(OfflinePlayer owner) {
        this.owningPlayer = owner;
        return true;
    }
}
