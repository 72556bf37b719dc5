/*
 * Streams one stored media segment to an HTTP client. writeTo hands the client stream, the segment
 * URI and the slice's byte range to the session's PlaylistController, which copies the bytes and,
 * on success, releases queued segments up to that one. The declared length is the slice length, so
 * it matches the range requested from storage.
 */
package com.evnetia.android.download;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.evnetia.media.Logger;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

final class SegmentUploadEntity implements HttpEntity {

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        try {
            if (upload.session.controller.uploadSegment(outputStream, uri, slice.getStart(), slice.getEnd())) {
                Logger.info("Segment uploaded sucessfully URI = " + uri);
            } else {
                throw new IOException("Failed to upload segment with URI = " + uri);
            }
            // The stream is closed only after a successful copy. A false result becomes an
            // IOException, which the catch below logs with the URI and rethrows.
            outputStream.close();
        } catch (IOException e) {
            Logger.error("Critical:: Failed to upload segment with URI = " + uri);
            Logger.logException(e);
            throw e;
        }
    }

    @Override
    public boolean isStreaming()
    {
        return false;
    }

    @Override
    public void consumeContent()
            throws IOException
    {
    }

    @Override
    public boolean isRepeatable()
    {
        return false;
    }

    @Override
    public boolean isChunked()
    {
        return false;
    }

    @Override
    public Header getContentType()
    {
        return upload.contentType;
    }

    @Override
    public long getContentLength()
    {
        return slice.getLength();
    }

    @Override
    public Header getContentEncoding()
    {
        return null;
    }

    @Override
    public InputStream getContent()
            throws IOException, IllegalStateException
    {
        return null;
    }

    SegmentUploadEntity(UploadSession.SegmentUpload segmentupload, String s, UploadSession.ContentSlice contentslice) {
        upload = segmentupload;
        uri = s;
        slice = contentslice;
    }

    final UploadSession.SegmentUpload upload;
    final String uri;
    final UploadSession.ContentSlice slice;
}
