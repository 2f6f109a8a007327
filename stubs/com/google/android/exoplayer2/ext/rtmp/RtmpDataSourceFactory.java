// Stand-in for ExoPlayer's RTMP extension (not served; it needs native librtmp, and the RTMP media server is a host):
// a plain stand-in whose data source can't open a stream, so the player reports a source error.
package com.google.android.exoplayer2.ext.rtmp;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;

public final class RtmpDataSourceFactory implements DataSource.Factory {
    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private Uri uri;

            @Override
            public void addTransferListener(TransferListener transferListener) {
            }

            @Override
            public long open(DataSpec dataSpec) throws IOException {
                uri = dataSpec.uri;
                throw new IOException("no RTMP player here for " + uri);
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                throw new IOException("the RTMP stream is not open");
            }

            @Override
            public Uri getUri() {
                return uri;
            }

            @Override
            public void close() {
                uri = null;
            }
        };
    }
}
