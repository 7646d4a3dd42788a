/*
 * Image body holding a media id, pixel size and a local thumbnail path. needAutoDownloadWhenRecv
 * returns true here, while the base class returns false.
 */
package cn.jpush.im.android.api.content;

public class ImageContent extends MessageContent {
    private String mediaID;
    private int width;
    private int height;
    /**
     * Only the thumbnail path has a setter; the media id, width and height have none in this
     * class.
     */
    private String localThumbnailPath;

    @Override
    public boolean needAutoDownloadWhenRecv() {
        return true;
    }

    public String getMediaID() {
        return mediaID;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getLocalThumbnailPath() {
        return localThumbnailPath;
    }

    public void setLocalThumbnailPath(String path) {
        this.localThumbnailPath = path;
    }
}
