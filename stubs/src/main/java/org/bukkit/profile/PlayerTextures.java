/*
 * Stand-in for the Paper API (the host, which is not rebuilt): a profile's skin.
 */
package org.bukkit.profile;

import java.net.URL;

public class PlayerTextures {

    private URL skin;

    public void setSkin(URL skin) { this.skin = skin; }
}
