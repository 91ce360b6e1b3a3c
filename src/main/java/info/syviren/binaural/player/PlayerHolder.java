package info.syviren.binaural.player;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;

/*********************************************************************************************************************
 * Data source factory that hands the already opened raw resource data source to ExoPlayer's media source
 *
 *********************************************************************************************************************/


public final class PlayerHolder implements DataSource.Factory {

    /**
     * This is the raw resource source already opened by SoundPlayer.
     */
    private final RawResourceDataSource dataSource;

    public PlayerHolder(RawResourceDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * It always returns the same instance instead of creating a new one per call.
     */
    @Override
    public final DataSource createDataSource() {
        return dataSource;
    }
}
