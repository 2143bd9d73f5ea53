/*
 * Stand-in for the Paper API (the host, which is not rebuilt): a game profile with its textures.
 */
package org.bukkit.profile;

import java.util.UUID;

public class PlayerProfile {

    private PlayerTextures textures = new PlayerTextures();

    public PlayerProfile(UUID uniqueId, String name) {
    }

    public PlayerTextures getTextures() { return textures; }

    public void setTextures(PlayerTextures textures) { this.textures = textures; }
}
