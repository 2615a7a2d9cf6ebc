/*
 * Wraps the stream an upload reads from. After every read that returns data, it reports the
 * running byte total, tagged with FTP_UPLOAD_LOADING and the local file, to the listener when one
 * was given. available and close go straight to the wrapped stream.
 */
package com.pelvaro.pda.utils.img;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 带上传进度的输入流，读取时通过UploadProgressListener报告已读字节数
 */
class ProgressInputStream extends InputStream {

    private final InputStream inputStream;
    private final FTPUtils.UploadProgressListener listener;
    private final File localFile;
    /**
     * Cumulative count of bytes read so far, never reset.
     */
    private long progress = 0;

    public ProgressInputStream(InputStream inputStream, FTPUtils.UploadProgressListener listener, File localFile) {
        this.inputStream = inputStream;
        this.listener = listener;
        this.localFile = localFile;
    }

    @Override
    public int read() throws IOException {
        int b = inputStream.read();
        if (b != -1) {
            // Single-byte reads add one per byte, so the listener is called once for every byte
            // read this way.
            progress++;
            report();
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // InputStream.read(byte[]) routes through this method, so plain array reads are counted
        // too. End of stream (-1) and zero-length reads report nothing.
        int count = inputStream.read(b, off, len);
        if (count > 0) {
            progress += count;
            report();
        }
        return count;
    }

    @Override
    public int available() throws IOException {
        return inputStream.available();
    }

    @Override
    public void close() throws IOException {
        inputStream.close();
    }

    private void report() {
        if (listener != null) {
            listener.onUploadProgress(FTPUtils.FTP_UPLOAD_LOADING, progress, localFile);
        }
    }
}
