/*
 * Stand-in for the Paper API (the host, which is not rebuilt): Paper's profile, with named properties.
 */
package com.destroystokyo.paper.profile;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PlayerProfile extends org.bukkit.profile.PlayerProfile {

    private final Map<String, ProfileProperty> properties = new LinkedHashMap<>();

    public PlayerProfile(UUID uniqueId, String name) {
        super(uniqueId, name);
    }

    public void setProperty(ProfileProperty property) { properties.put(property.name(), property); }

    public ProfileProperty getProperty(String name) { return properties.get(name); }
}
