/*
 * Plays a rising particle ring around a player who consumes a heart, shaped by the tier's
 * animation settings. playConsumeAnimation schedules a repeating task on the player's entity
 * scheduler. Each run draws the ring at a height proportional to progress, optionally adds two
 * opposing spiral particles, and on the final tick spawns a burst and cancels itself.
 * spawnParticle supplies the extra data that dust-type particles need. Particles are spawned
 * through Player.spawnParticle, so only that player sees them.
 */
package org.bralevan.axohealth.util;

import org.bralevan.axohealth.model.HeartTier;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class ParticleAnimationUtil {

    private final JavaPlugin plugin;

    public ParticleAnimationUtil(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void playConsumeAnimation(Player player, HeartTier tier) {
        if (player == null || !player.isOnline() || !tier.isAnimationEnabled()) {
            return;
        }

        // Parámetros de la animación
        int totalTicks = Math.max(10, tier.getAnimationDurationTicks());
        double maxRadius = tier.getAnimationRadius();
        int points = Math.max(8, tier.getAnimationPoints());
        Particle particle = tier.getAnimationParticle();
        Color color = tier.getAnimationColor();
        boolean helix = tier.isAnimationHelix();

        // A one-element array lets the lambda keep a mutable tick counter across runs; the task
        // starts with no delay and repeats every tick.
        final int[] currentTick = {0};

        // Tarea repetitiva mediante el scheduler de la entidad (seguro en Paper/Folia)
        player.getScheduler().runAtFixedRate(plugin, task -> {
            // Stops the task if the player leaves partway through.
            if (!player.isOnline()) {
                task.cancel();
                return;
            }

            // Progreso de la animación de 0.0 a 1.0
            double progress = (double) currentTick[0] / totalTicks;
            
            // Elevación suave del anillo: sube desde los pies hasta la cabeza (2.3 bloques)
            double currentHeight = progress * 2.3;
            
            // The location is read each tick, so the ring follows a moving player. Height is
            // progress times 2.3: with 20 ticks, tick 10 sits at 1.15 blocks and the last tick at
            // 2.3.
            Location baseLoc = player.getLocation();
            Location ringCenter = baseLoc.clone().add(0, currentHeight, 0);

            // Renderizar los puntos del anillo
            for (int i = 0; i < points; i++) {
                // Evenly spaced angles; with 8 points each step is 45 degrees.
                double angle = (2 * Math.PI * i) / points;
                
                double x = maxRadius * Math.cos(angle);
                double z = maxRadius * Math.sin(angle);
                
                Location pointLoc = ringCenter.clone().add(x, 0, z);
                
                spawnParticle(player, pointLoc, particle, color);
            }

            // Si el modo hélice/espiral está activo, agregamos partículas retorcidas
            if (helix) {
                // Calculamos dos espirales opuestas rotando
                double rotationAngle = currentTick[0] * 0.45; // Velocidad de rotación
                // The spirals turn 0.45 radians per tick at 90% of the ring radius, and the second
                // is offset by pi so it always sits opposite.
                double spiralRadius = maxRadius * 0.9;

                // Espiral 1
                Location spiral1 = ringCenter.clone().add(
                    spiralRadius * Math.cos(rotationAngle),
                    0,
                    spiralRadius * Math.sin(rotationAngle)
                );
                
                // Espiral 2 (opuesta)
                Location spiral2 = ringCenter.clone().add(
                    spiralRadius * Math.cos(rotationAngle + Math.PI),
                    0,
                    spiralRadius * Math.sin(rotationAngle + Math.PI)
                );

                // The spiral particles are fixed types and ignore the tier's configured particle
                // and color.
                spawnParticle(player, spiral1, Particle.WITCH, null);
                spawnParticle(player, spiral2, Particle.DRAGON_BREATH, null);
            }

            // Detener cuando cumplimos los ticks
            if (currentTick[0] >= totalTicks) {
                // Efecto de explosión final en la cabeza del jugador
                player.spawnParticle(Particle.WITCH, ringCenter, 20, 0.4, 0.15, 0.4, 0.05);
                // Ticks 0 through totalTicks are drawn, so the final frame shows the ring at full
                // height before this burst.
                player.spawnParticle(Particle.DRAGON_BREATH, ringCenter, 12, 0.25, 0.2, 0.25, 0.02);
                
                task.cancel();
                return;
            }

            // The counter advances only after the end check, so the task runs totalTicks + 1
            // times.
            currentTick[0]++;
        }, null, 0L, 1L);
    }

    private void spawnParticle(Player player, Location location, Particle particle, Color color) {
        // Manejar partículas con opciones especiales (DUST, DUST_COLOR_TRANSITION)
        if (particle == null) {
            // A null particle falls back to WITCH.
            particle = Particle.WITCH;
        }

        if (particle == Particle.DUST) {
            // Dust needs options; without a tier color it uses RGB 153, 51, 255 at size 1.2.
            Color dustColor = color != null ? color : Color.fromRGB(153, 51, 255);
            Particle.DustOptions options = new Particle.DustOptions(dustColor, 1.2f);
            player.spawnParticle(Particle.DUST, location, 1, 0, 0, 0, 0, options);
        } else if (particle == Particle.DUST_COLOR_TRANSITION) {
            Color fromColor = color != null ? color : Color.fromRGB(153, 51, 255);
            // The transition always ends at RGB 255, 105, 180, whatever the start color is.
            Color toColor = Color.fromRGB(255, 105, 180);
            Particle.DustTransition transition = new Particle.DustTransition(fromColor, toColor, 1.2f);
            player.spawnParticle(Particle.DUST_COLOR_TRANSITION, location, 1, 0, 0, 0, 0, transition);
        } else {
            // Partícula estándar
            player.spawnParticle(particle, location, 1, 0, 0, 0, 0);
        }
    }
}
