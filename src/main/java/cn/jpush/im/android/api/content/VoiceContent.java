/*
 * Voice body with a media id and a settable local path; it asks to be downloaded when received.
 */
package cn.jpush.im.android.api.content;

public class VoiceContent extends MessageContent {
    private String mediaID;
    private String localPath;

    @Override
    public boolean needAutoDownloadWhenRecv() {
        return true;
    }

    public String getMediaID() {
        return mediaID;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
