/*
 * Stand-in for the Paper API (the host, which is not rebuilt): a profile's skin.
 */
package org.bukkit.profile;

import java.net.URL;

public class PlayerTextures {

    public void setSkin(URL skin) {
    }
}
