/*
 * Sends a character range of an in-memory playlist text as an HTTP body encoded in UTF-8. The
 * slice picks the range by character position, and getContentLength re-encodes the same range so
 * the declared length counts bytes, not characters.
 */
package com.evnetia.android.download;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

final class PlaylistUploadEntity implements HttpEntity {

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        final OutputStreamWriter writer = new OutputStreamWriter(outputStream, "UTF-8");
        if (slice.getLength()>0)
            writer.write(content, (int) slice.getStart(), (int) slice.getLength());
        writer.flush();
        // Closing the writer also closes the client stream it wraps.
        writer.close();
    }

    @Override
    public boolean isStreaming()
    {
        return false;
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
        // writeTo writes nothing for a zero or negative length.
        if (slice.getLength()<=0)
            return slice.getLength();
        // A negative slice length has already been returned above, which HttpEntity treats as an
        // unknown length. Otherwise the range is re-encoded: a slice holding only é is one char
        // but two UTF-8 bytes, so 2 is returned, matching what writeTo sends.
        final int start = (int) slice.getStart();
        return content.substring(start, start + (int) slice.getLength()).getBytes(Charset.forName("UTF-8")).length;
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

    @Override
    public void consumeContent()
            throws IOException
    {
    }

    PlaylistUploadEntity(UploadSession.PlaylistUpload playlistupload, UploadSession.ContentSlice contentslice, String s) {
        upload = playlistupload;
        slice = contentslice;
        content = s;
    }

    final UploadSession.PlaylistUpload upload;
    final UploadSession.ContentSlice slice;
    final String content;
}
