package top.zibin.luban;

import java.io.File;

/** Stand-in for the Luban image-compression library: told when a compression starts and ends. */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
