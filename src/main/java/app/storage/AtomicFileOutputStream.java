/*
 * Wraps a buffered stream for a DiskCache edit. Each write and flush override sets failed when the
 * underlying call throws, then rethrows. close turns that flag and the editor's hasErrors into one
 * of three outcomes: abort, a failed completion with the entry removed, or a successful
 * completion.
 */
package app.storage;

import app.cache.CacheEntry;
import app.cache.DiskCache;
import app.util.StoryElementCodec;

import java.io.BufferedOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;

/**
 * Remembers whether any write failed; on close the cache edit is either aborted
 * or completed.
 */
public final class AtomicFileOutputStream extends FilterOutputStream {

    public boolean failed = false;
    public final StoryElementCodec journal;

    public AtomicFileOutputStream(final BufferedOutputStream bufferedOutputStream, final StoryElementCodec journal) {
        super(bufferedOutputStream);
        this.journal = journal;
    }

    @Override
    public final void close() throws IOException {
        IOException exception = null;
        try {
            // FilterOutputStream.close flushes through the overridden flush first, so a flush
            // failure is flagged too.
            super.close();
        } catch (IOException e) {
            this.failed = true;
            exception = e;
        }
        // A failed write, flush or close aborts the edit whole.
        if (this.failed) {
            this.journal.abort();
        } else {
            final StoryElementCodec editor = this.journal;
            final DiskCache cache = (DiskCache) editor.cache;
            // With no stream failure but editor errors, the edit completes unsuccessfully and the
            // entry's key is removed from the cache.
            if (editor.hasErrors) {
                DiskCache.completeEdit(cache, editor, false);
                cache.remove(((CacheEntry) editor.entry).key);
            } else {
                DiskCache.completeEdit(cache, editor, true);
            }
        }
        // The close failure is rethrown only after the edit has been aborted.
        if (exception != null) {
            throw exception;
        }
    }

    @Override
    public final void flush() throws IOException {
        try {
            super.flush();
        } catch (IOException e) {
            this.failed = true;
            throw e;
        }
    }

    @Override
    public final void write(int i) throws IOException {
        try {
            super.write(i);
        } catch (IOException e) {
            this.failed = true;
            throw e;
        }
    }

    @Override
    public final void write(byte[] out) throws IOException {
        try {
            // FilterOutputStream passes array writes on one byte at a time through the write(int)
            // override, which flags any failure first.
            super.write(out);
        } catch (IOException e) {
            this.failed = true;
            throw e;
        }
    }

    @Override
    public final void write(byte[] bArr, int i, int i2) throws IOException {
        try {
            super.write(bArr, i, i2);
        } catch (IOException e) {
            this.failed = true;
            throw e;
        }
    }
}
