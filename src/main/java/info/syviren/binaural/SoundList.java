/*
 * Static table of the selectable sounds; each entry bundles a name string, a small and a big
 * drawable, a raw audio resource and a boolean flag.
 */
package info.syviren.binaural;

public class SoundList {
    /**
     * The array position is the sound index used everywhere. MainActivity builds its rows in this
     * order and hands the position to PlayerService.soundIndex, and a saved favorite index points
     * at the same slot. Reordering or removing entries therefore changes which sound an existing
     * favorite plays.
     */
    public static Panorama[] sounds = {
            new Panorama(R.string.soundBihemisfericStimulation,
                    R.drawable.small_bihemispheric_stimulation,
                    R.drawable.big_bihemispheric_stimulation, R.raw.bihemispheric_stimulation, true),
            new Panorama(R.string.soundDeepDream, R.drawable.small_deep_dream,
                    R.drawable.big_deep_dream, R.raw.deep_dream_state, true),
            new Panorama(R.string.soundEnergize, R.drawable.small_energize,
                    R.drawable.big_energize, R.raw.energize, true),
            new Panorama(R.string.soundCalmingWater, R.drawable.small_calming_water_sound,
                    R.drawable.big_calming_water_sound, R.raw.calming_water_sound, true),
            new Panorama(R.string.soundInstantNap, R.drawable.small_instant_nap,
                    R.drawable.big_instant_nap, R.raw.instant_nap, true),
            new Panorama(R.string.soundHealthHappiness, R.drawable.small_health_happiness,
                    R.drawable.big_health_happiness, R.raw.health_happiness, true),
            new Panorama(R.string.soundTibetanBowl, R.drawable.small_tibetan_bowl,
                    R.drawable.big_tibetan_bowl, R.raw.tibetan_bowl, true),
            new Panorama(R.string.soundPowerNap, R.drawable.small_power_nap, R.drawable.big_power_nap,
                    R.raw.power_nap, false),
            new Panorama(R.string.soundWindAndWaves, R.drawable.small_wind_and_waves,
                    R.drawable.big_wind_and_waves, R.raw.wind_and_waves, false),
    };
}
