/*
 * Stand-in for the Paper API (the host, which is not rebuilt): a named profile property such as textures.
 */
package com.destroystokyo.paper.profile;

public record ProfileProperty(String name, String value) {
}
