// Stand-in for the MM7 SDK (no registry serves it): only the members Agora calls.
package com.openwave.mms.mm7.util;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Passes bytes through unchanged and keeps a copy of everything read, for logging.
 */
public class RecordedInputStream extends FilterInputStream {

    private final ByteArrayOutputStream record = new ByteArrayOutputStream();

    public RecordedInputStream(InputStream in) {
        super(in);
    }

    public int read() throws IOException {
        int b = super.read();
        if (b >= 0)
            record.write(b);
        return b;
    }

    public int read(byte[] buf, int off, int len) throws IOException {
        int n = super.read(buf, off, len);
        if (n > 0)
            record.write(buf, off, n);
        return n;
    }

    /** Marks would replay bytes already recorded. */
    public boolean markSupported() {
        return false;
    }

    /** The bytes read so far. */
    public byte[] getRecordedBytes() {
        return record.toByteArray();
    }
}
