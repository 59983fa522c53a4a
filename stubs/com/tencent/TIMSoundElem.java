// Stand-in for the Tencent IM SDK (com.tencent imsdk): a sound element, given as a file path or
// as bytes with a duration in seconds. Sending reads the file into the element (the upload), so
// the receivers' getSound returns the recorded bytes after the sender's file is gone.
package com.tencent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class TIMSoundElem extends TIMElem {
    private byte[] data;
    private String path;
    private long duration;

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public void getSound(final TIMValueCallBack<byte[]> cb) {
        if (!upload()) {
            IMHub.fail(cb, IMHub.ERR_FILE, "sound file not found: " + path);
            return;
        }
        final byte[] bytes = data;
        IMHub.post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess(bytes);
            }
        });
    }

    /** Reads the file into the element once; false when there is neither data nor a readable file. */
    boolean upload() {
        if (data == null && path != null) {
            try {
                data = Files.readAllBytes(new File(path).toPath());
            } catch (IOException e) {
                return false;
            }
        }
        return data != null;
    }

    @Override
    String summary() {
        return "[语音]";
    }
}
