/*
 * Supplies the key file as an HTTP response body. writeTo pulls the file from the storage of the
 * upload session's PlaylistController straight into the client stream, while content type and
 * length come from the upload and slice it was built with. It is not repeatable and offers no
 * InputStream, so the body is only produced through writeTo.
 */
package com.evnetia.android.download;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.evnetia.media.Logger;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

final class KeyFileUploadEntity implements HttpEntity {

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        // A false result from writeKeyFile is logged and fails the request with an IOException.
        try {
            final PlaylistController controller = upload.session.controller;
            slice.getStart();
            slice.getEnd();
            if (controller.writeKeyFile(outputStream)) {
                Logger.info("Key file uploaded sucessfully");
            } else {
                Logger.error("Critical:: Failed to upload key file");
                throw new IOException("Failed to write key file");
            }
            // The stream is closed only after a successful copy. On failure the IOException thrown
            // above is caught below, logged a second time and rethrown to the caller.
            outputStream.close();
        } catch (IOException e) {
            Logger.error("Critical:: Failed to upload key file ");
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
        // Not repeatable, so the HTTP stack cannot replay this body and must fail the request
        // rather than resend it.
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

    KeyFileUploadEntity(UploadSession.KeyFileUpload keyfileupload, UploadSession.ContentSlice contentslice) {
        upload = keyfileupload;
        slice = contentslice;
    }

    final UploadSession.KeyFileUpload upload;
    final UploadSession.ContentSlice slice;
}
