// Stand-in for the Bukkit API: an effect's type and its length in ticks.
package org.bukkit.potion;

public class PotionEffect {
    public final PotionEffectType type;
    public final int duration;

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles, boolean icon) {
        this.type = type;
        this.duration = duration;
    }
}
