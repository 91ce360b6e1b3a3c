package info.syviren.binaural;

/**
 * One sound of SoundList: its name, its small image for the list, its big image for the player,
 * its raw sound and whether it plays without the premium version.
 */
public class Panorama {
    private final int nameResId;
    private final int imageId;
    private final int imageResId;
    private final int rawResId;
    private final boolean free;

    public Panorama(int nameResId, int imageId, int imageResId, int rawResId, boolean free) {
        this.nameResId = nameResId;
        this.imageId = imageId;
        this.imageResId = imageResId;
        this.rawResId = rawResId;
        this.free = free;
    }

    public int getNameResId() {
        return nameResId;
    }

    public int getImageId() {
        return imageId;
    }

    public int getImageResId() {
        return imageResId;
    }

    public int getRawResId() {
        return rawResId;
    }

    public boolean isFree() {
        return free;
    }
}
