// Stand-in for Amazon S3 as the app's AWS client (aws-android-sdk-s3) uses it, and for the CDN
// names in front of its buckets, part of AppServers. API requests (<bucket>.s3.amazonaws.com, or
// s3.amazonaws.com/<bucket>) PUT (upload, or copy with x-amz-copy-source), GET (whole or a byte
// range), HEAD and DELETE objects, which are kept in
// memory with their content type, user metadata and MD5 ETag. media.example, media-cdn.example
// and cdn.example/<bucket>/<key> read the same objects. The buckets are the two of
// core-standin.properties and those of server.properties; the profile bucket holds the data
// folder's s3/ files (gift catalogue, tags, coin-to-diamond map, gift pictures) from the start.
package com.selririx.stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps each bucket as a map from key to S3Object, all inside one HashMap. handle and holds are
 * synchronized, so requests from separate connections pass through this object one at a time.
 * handle splits host and path into a bucket and a key, and PUT, DELETE and reads then work on that
 * bucket's map. Each upload or copy builds a new object with a fresh MD5 ETag and modified time.
 */
final class S3StandIn {

    static final class S3Object {
        byte[] data;
        String contentType, etag;
        long modified;
        Map<String, String> meta = new TreeMap<>();
    }

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final Map<String, Map<String, S3Object>> buckets = new HashMap<>();

    S3StandIn(String[] moreBuckets) throws Exception {
        buckets.put(CoreSettings.get("core.s3.bucket"), new HashMap<>());
        buckets.put(CoreSettings.get("core.s3.profileBucket"), new HashMap<>());
        for (String bucket : moreBuckets) {
            if (!bucket.trim().isEmpty()) {
                buckets.put(bucket.trim(), new HashMap<>());
            }
        }
        seed(new File(AppServers.DATA, "s3"), "", buckets.get(CoreSettings.get("core.s3.profileBucket")));
    }

    private static void seed(File dir, String prefix, Map<String, S3Object> bucket) throws Exception {
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                seed(file, prefix + file.getName() + "/", bucket);
            } else {
                bucket.put(prefix + file.getName(), object(Files.readAllBytes(file.toPath()), type(file.getName())));
            }
        }
    }

    private static String type(String name) {
        return name.endsWith(".json") ? "application/json" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
    }

    private static S3Object object(byte[] data, String contentType) throws Exception {
        S3Object object = new S3Object();
        object.data = data;
        object.contentType = contentType;
        object.modified = System.currentTimeMillis();
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            md5.append(String.format("%02x", b));
        }
        object.etag = "\"" + md5 + "\"";
        return object;
    }

    /** True when the path's first segment names a bucket (cdn.example/<bucket>/<key>). */
    synchronized boolean holds(String path) {
        String[] parts = path.split("/", 3);
        return parts.length == 3 && buckets.containsKey(parts[1]);
    }

    synchronized void handle(AppServers.Call call) throws Exception {
        String bucket, key;
        if (call.host.endsWith(".s3.amazonaws.com")) {
            bucket = call.host.substring(0, call.host.length() - ".s3.amazonaws.com".length());
            key = call.path.substring(1);
        } else {
            String[] parts = call.path.split("/", 3);
            bucket = parts.length > 1 ? parts[1] : "";
            key = parts.length > 2 ? parts[2] : "";
        }
        Map<String, S3Object> objects = buckets.get(bucket);
        if (objects == null) {
            // An unknown bucket gets the NoSuchKey error here, where Amazon S3 answers
            // NoSuchBucket.
            noSuchKey(call, key);
        } else if (call.method.equals("PUT")) {
            put(call, objects, key);
        } else if (call.method.equals("DELETE")) {
            objects.remove(key);
            call.reply(204, null, new byte[0]);
        } else if (!objects.containsKey(key)) {
            noSuchKey(call, key);
        } else {
            get(call, objects.get(key));
        }
    }

    private void put(AppServers.Call call, Map<String, S3Object> objects, String key) throws Exception {
        String source = call.header("x-amz-copy-source");
        S3Object object;
        if (source != null) {
            String[] parts = URLDecoder.decode(source, "UTF-8").replaceFirst("^/", "").split("/", 2);
            Map<String, S3Object> from = buckets.get(parts[0]);
            S3Object original = from == null || parts.length < 2 ? null : from.get(parts[1]);
            if (original == null) {
                noSuchKey(call, source);
                return;
            }
            // A copy keeps the source's content type even under REPLACE, whereas S3 takes the
            // request's headers, Content-Type included, in place of the source's.
            object = object(original.data, original.contentType);
            object.meta = "REPLACE".equals(call.header("x-amz-metadata-directive")) ? meta(call) : original.meta;
        } else {
            // The chunk signatures of a streaming upload are dropped here without any check,
            // whereas S3 verifies each one.
            byte[] data = String.valueOf(call.header("x-amz-content-sha256")).startsWith("STREAMING-")
                    ? unchunk(call.body) : call.body;
            object = object(data, call.header("Content-Type"));
            object.meta = meta(call);
        }
        objects.put(key, object);
        call.header("ETag", object.etag);
        if (source != null) {
            call.reply(200, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<CopyObjectResult><LastModified>"
                    + iso(object.modified) + "</LastModified><ETag>" + object.etag.replace("\"", "&quot;")
                    + "</ETag></CopyObjectResult>").getBytes(StandardCharsets.UTF_8));
        } else {
            call.reply(200, null, new byte[0]);
        }
    }

    private static Map<String, String> meta(AppServers.Call call) {
        Map<String, String> meta = new TreeMap<>();
        for (Map.Entry<String, String> header : call.headers.entrySet()) {
            String name = header.getKey().toLowerCase(Locale.ROOT);
            if (name.startsWith("x-amz-meta-")) {
                meta.put(name, header.getValue());
            }
        }
        return meta;
    }

    /** The payload of an aws-chunked body: "<hex size>;chunk-signature=...\r\n<data>\r\n"... */
    private static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int at = 0;
        while (at < body.length) {
            int eol = at;
            while (eol + 1 < body.length && !(body[eol] == '\r' && body[eol + 1] == '\n')) {
                eol++;
            }
            String head = new String(body, at, eol - at, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(head.split(";")[0].trim(), 16);
            if (size == 0) {
                break;
            }
            data.write(body, eol + 2, size);
            at = eol + 2 + size + 2;
        }
        return data.toByteArray();
    }

    private static void get(AppServers.Call call, S3Object object) throws IOException {
        call.header("ETag", object.etag);
        call.header("Last-Modified", http(object.modified));
        call.header("Accept-Ranges", "bytes");
        for (Map.Entry<String, String> meta : object.meta.entrySet()) {
            call.header(meta.getKey(), meta.getValue());
        }
        byte[] data = object.data;
        int code = 200;
        // Only the bytes=first-last and bytes=first- forms match. A suffix range such as
        // bytes=-500 gets the whole object with 200 here, where S3 returns the last 500 bytes with
        // 206.
        Matcher range = RANGE.matcher(String.valueOf(call.header("Range")));
        if (range.matches()) {
            int start = Integer.parseInt(range.group(1));
            int end = range.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(range.group(2)), data.length - 1);
            call.header("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
            data = java.util.Arrays.copyOfRange(data, start, end + 1);
            code = 206;
        }
        call.reply(code, object.contentType == null ? "application/octet-stream" : object.contentType, data);
    }

    /** A missing object, as the AWS client reads it. */
    private static void noSuchKey(AppServers.Call call, String key) throws IOException {
        call.reply(404, "application/xml", ("<Error><Code>NoSuchKey</Code><Message>no " + key
                + "</Message></Error>").getBytes(StandardCharsets.UTF_8));
    }

    private static String http(long time) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(time));
    }

    private static String iso(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(time));
    }
}
