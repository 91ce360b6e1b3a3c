/*
 * Holds the fixed data of one sound as Android resource ids plus a flag. The constructor sets them
 * once and the getters only read them back; nothing here loads or checks the resources.
 */
package info.syviren.binaural;

/**
 * One sound of SoundList: its name, its small image for the list, its big image for the player,
 * its raw sound and whether it plays without the premium version.
 */
public class Panorama {
    private final int nameResId;
    private final int smallImageResId;
    private final int bigImageResId;
    private final int rawResId;
    private final boolean free;

    /**
     * Accepts any ints without checking them; every field is final, so a Panorama never changes
     * after construction.
     */
    public Panorama(int nameResId, int smallImageResId, int bigImageResId, int rawResId, boolean free) {
        this.nameResId = nameResId;
        this.smallImageResId = smallImageResId;
        this.bigImageResId = bigImageResId;
        this.rawResId = rawResId;
        this.free = free;
    }

    public int getNameResId() {
        return nameResId;
    }

    public int getSmallImageResId() {
        return smallImageResId;
    }

    public int getBigImageResId() {
        return bigImageResId;
    }

    public int getRawResId() {
        return rawResId;
    }

    public boolean isFree() {
        return free;
    }
}
