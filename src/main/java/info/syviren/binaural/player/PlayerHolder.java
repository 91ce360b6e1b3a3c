package info.syviren.binaural.player;

import d.a.b.b.m0.c_2;

/*********************************************************************************************************************
 * Data source factory that hands the already opened raw resource data source to ExoPlayer's media source
 *
 *********************************************************************************************************************/


public final class PlayerHolder implements c_2.a {

    /**
     * This is the raw resource source already opened by SoundPlayer.
     */
    private final d.a.b.b.m0.g player;

    public PlayerHolder(d.a.b.b.m0.g player) {
        this.player = player;
    }

    /**
     * It always returns the same instance instead of creating a new one per call.
     */
    @Override
    public final c_2 a() {
        return player;
    }
}
