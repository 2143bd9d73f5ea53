/*
 * Holds the settings of one tier: the item's look, the health amount, duration and cooldown,
 * potion effects, use and expire sounds, the use particle burst, the consume animation and a
 * crafting recipe. The constructor replaces a null material, lore, effect list, animation type,
 * particle or color, crafting shape or ingredient map with a default, and a zero or negative
 * animation radius, duration or point count with a fixed value, so those getters never return null
 * or a non-positive number. Name, id, head strings, sounds and the use particle are stored as
 * given and may be null. The lists and map kept are the ones passed in, and getters return them
 * directly, so a change made through a getter is seen by every holder of the tier.
 */
package org.bralevan.axohealth.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.potion.PotionEffect;

public class HeartTier {

    private final String id;
    private final String name;
    private final Material material;
    /**
     * The head texture and owner may be null or blank; hasHeadTexture and hasHeadOwner treat both
     * as absent.
     */
    private final String headTexture;
    private final String headOwner;
    private final int customModelData;
    private final boolean glowing;
    private final List<String> lore;

    /**
     * Added to maximum health as a flat amount and also healed when the tier is applied.
     */
    private final double healthPoints;
    /**
     * Turned into both an expiry in milliseconds and a delay in ticks when the tier is applied.
     */
    private final long durationSeconds;
    private final long cooldownSeconds;
    private final List<PotionEffect> potionEffects;

    /**
     * Either sound may be null, in which case that sound is skipped.
     */
    private final Sound useSound;
    private final float useSoundVolume;
    private final float useSoundPitch;

    private final Sound expireSound;
    private final float expireSoundVolume;
    private final float expireSoundPitch;

    /**
     * When null, no particle burst is spawned on use; the count, offsets and speed below go
     * straight to spawnParticle.
     */
    private final Particle useParticle;
    private final int particleCount;
    private final double particleOffsetX;
    private final double particleOffsetY;
    private final double particleOffsetZ;
    private final double particleSpeed;

    /**
     * The animation fields have defaults applied in the constructor, so only the enabled and helix
     * flags come through unchanged.
     */
    private final boolean animationEnabled;
    private final String animationType;
    private final Particle animationParticle;
    private final Color animationColor;
    private final double animationRadius;
    private final int animationDurationTicks;
    private final int animationPoints;
    private final boolean animationHelix;

    private final boolean craftingEnabled;
    private final boolean craftingShaped;
    private final List<String> craftingShape;
    /**
     * Maps each character key to a material; never null after construction.
     */
    private final Map<Character, Material> craftingIngredients;

    public HeartTier(
        String id,
        String name,
        Material material,
        String headTexture,
        String headOwner,
        int customModelData,
        boolean glowing,
        List<String> lore,
        double healthPoints,
        long durationSeconds,
        long cooldownSeconds,
        List<PotionEffect> potionEffects,
        Sound useSound,
        float useSoundVolume,
        float useSoundPitch,
        Sound expireSound,
        float expireSoundVolume,
        float expireSoundPitch,
        Particle useParticle,
        int particleCount,
        double particleOffsetX,
        double particleOffsetY,
        double particleOffsetZ,
        double particleSpeed,
        boolean animationEnabled,
        String animationType,
        Particle animationParticle,
        Color animationColor,
        double animationRadius,
        int animationDurationTicks,
        int animationPoints,
        boolean animationHelix,
        boolean craftingEnabled,
        boolean craftingShaped,
        List<String> craftingShape,
        Map<Character, Material> craftingIngredients
    ) {
        this.id = id;
        this.name = name;
        // A missing material falls back to a nether star.
        this.material = material != null ? material : Material.NETHER_STAR;
        this.headTexture = headTexture;
        this.headOwner = headOwner;
        this.customModelData = customModelData;
        this.glowing = glowing;
        // Lore, potion effects, shape and ingredients become empty collections rather than null.
        this.lore = lore != null ? lore : new ArrayList<>();
        this.healthPoints = healthPoints;
        this.durationSeconds = durationSeconds;
        this.cooldownSeconds = cooldownSeconds;
        this.potionEffects = potionEffects != null ? potionEffects : new ArrayList<>();
        this.useSound = useSound;
        this.useSoundVolume = useSoundVolume;
        this.useSoundPitch = useSoundPitch;
        this.expireSound = expireSound;
        this.expireSoundVolume = expireSoundVolume;
        this.expireSoundPitch = expireSoundPitch;
        this.useParticle = useParticle;
        this.particleCount = particleCount;
        this.particleOffsetX = particleOffsetX;
        this.particleOffsetY = particleOffsetY;
        this.particleOffsetZ = particleOffsetZ;
        this.particleSpeed = particleSpeed;
        this.animationEnabled = animationEnabled;
        this.animationType = animationType != null ? animationType : "ASCENDING_RINGS";
        this.animationParticle = animationParticle != null ? animationParticle : Particle.WITCH;
        // The default animation color is RGB 153, 51, 255.
        this.animationColor = animationColor != null ? animationColor : Color.fromRGB(153, 51, 255);
        // Zero or negative values count as unset: radius 0 becomes 0.85, duration -5 becomes 25
        // ticks and points 0 becomes 16.
        this.animationRadius = animationRadius > 0 ? animationRadius : 0.85;
        this.animationDurationTicks = animationDurationTicks > 0 ? animationDurationTicks : 25;
        this.animationPoints = animationPoints > 0 ? animationPoints : 16;
        this.animationHelix = animationHelix;
        this.craftingEnabled = craftingEnabled;
        this.craftingShaped = craftingShaped;
        this.craftingShape = craftingShape != null ? craftingShape : new ArrayList<>();
        this.craftingIngredients = craftingIngredients != null ? craftingIngredients : new HashMap<>();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Material getMaterial() {
        return material;
    }

    public String getHeadTexture() {
        return headTexture;
    }

    public String getHeadOwner() {
        return headOwner;
    }

    /**
     * Whitespace alone counts as no texture, so "   " gives false.
     */
    public boolean hasHeadTexture() {
        return headTexture != null && !headTexture.isBlank();
    }

    /**
     * Same test as for the texture: null or blank means no owner.
     */
    public boolean hasHeadOwner() {
        return headOwner != null && !headOwner.isBlank();
    }

    public int getCustomModelData() {
        return customModelData;
    }

    public boolean isGlowing() {
        return glowing;
    }

    public List<String> getLore() {
        return lore;
    }

    public double getHealthPoints() {
        return healthPoints;
    }

    public long getDurationSeconds() {
        return durationSeconds;
    }

    public long getCooldownSeconds() {
        return cooldownSeconds;
    }

    /**
     * The effects are added to the player in this list's order when the tier is applied.
     */
    public List<PotionEffect> getPotionEffects() {
        return potionEffects;
    }

    public Sound getUseSound() {
        return useSound;
    }

    public float getUseSoundVolume() {
        return useSoundVolume;
    }

    public float getUseSoundPitch() {
        return useSoundPitch;
    }

    public Sound getExpireSound() {
        return expireSound;
    }

    public float getExpireSoundVolume() {
        return expireSoundVolume;
    }

    public float getExpireSoundPitch() {
        return expireSoundPitch;
    }

    public Particle getUseParticle() {
        return useParticle;
    }

    public int getParticleCount() {
        return particleCount;
    }

    public double getParticleOffsetX() {
        return particleOffsetX;
    }

    public double getParticleOffsetY() {
        return particleOffsetY;
    }

    public double getParticleOffsetZ() {
        return particleOffsetZ;
    }

    public double getParticleSpeed() {
        return particleSpeed;
    }

    public boolean isAnimationEnabled() {
        return animationEnabled;
    }

    public String getAnimationType() {
        return animationType;
    }

    public Particle getAnimationParticle() {
        return animationParticle;
    }

    public Color getAnimationColor() {
        return animationColor;
    }

    public double getAnimationRadius() {
        return animationRadius;
    }

    public int getAnimationDurationTicks() {
        return animationDurationTicks;
    }

    public int getAnimationPoints() {
        return animationPoints;
    }

    public boolean isAnimationHelix() {
        return animationHelix;
    }

    public boolean isCraftingEnabled() {
        return craftingEnabled;
    }

    public boolean isCraftingShaped() {
        return craftingShaped;
    }

    public List<String> getCraftingShape() {
        return craftingShape;
    }

    /**
     * The same map the constructor stored, or an empty one when none was given.
     */
    public Map<Character, Material> getCraftingIngredients() {
        return craftingIngredients;
    }
}
