// Stand-in for the app's HTTP(S) servers, S3 and the Play Developer API, which can't be had here:
// one server for every name of src/test/resources/hosts, on 127.0.0.1 port 80 (HTTP) and 443
// (HTTPS, certificate stubs/certs/server.p12 signed by the app's root_ca.crt), a plain HTTP/1.1
// server (one request per connection) that keeps the case of the header names it sends, as the AWS
// client needs. It answers from what the app sent and from what a server holds, the data
// folder stubs/server; what it is told (codes issued, users, wallets, S3 objects, ...) it keeps in
// memory while it runs. A JUnit rule: `@ClassRule public static final AppServers SERVERS = new
// AppServers();` starts it before a test class and stops it after. The texts the sign-up server
// sends by SMS (and reads out in calls) are appended to target/sms.log (lastSms reads them).
// Per name: api.example ApiStandIn; api.vendor.example, api.service.example, media-service.example
// ListingsStandIn; *.s3.amazonaws.com, media.example, media-cdn.example, cdn.example/<bucket>
// S3StandIn; accounts.google.com, www.googleapis.com PlayApiStandIn; assets.example the emoticon
// zip; any other GET a file of stubs/server/www/<host>/.
package com.selririx.stubs;

import org.conscrypt.Conscrypt;
import org.junit.rules.ExternalResource;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public final class AppServers extends ExternalResource {

    static final File DATA = new File(System.getProperty("standin.data", "stubs/server"));
    static final File CERTS = new File(System.getProperty("standin.certs", "stubs/certs"));
    static final File SMS_LOG = new File(System.getProperty("standin.sms", "target/sms.log"));

    private static ServerSocket http;
    private static ServerSocket https;
    private static ExecutorService workers;
    private static Future<?>[] acceptLoops;
    private static ApiStandIn api;
    private static ListingsStandIn listings;
    private static S3StandIn s3;
    private static PlayApiStandIn play;

    @Override
    protected void before() throws Exception {
        start();
    }

    @Override
    protected void after() {
        stop();
    }

    /** Binds 127.0.0.1:80 and :443 with empty memory; a second call while running does nothing. */
    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(new File(DATA, "server.properties"))) {
            settings.load(in);
        }
        api = new ApiStandIn();
        listings = new ListingsStandIn();
        s3 = new S3StandIn(settings.getProperty("s3.buckets", "").split(","));
        play = new PlayApiStandIn();
        workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "app-servers");
            t.setDaemon(true);
            return t;
        });
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        ServerSocket plain = new ServerSocket(80, 50, loopback);
        http = plain;
        SSLServerSocket secure = (SSLServerSocket) tls().getServerSocketFactory().createServerSocket(443, 50, loopback);
        // TLS 1.2: the callers with the JVM's default trust check the server through the JDK's trust
        // manager, which refuses the type Conscrypt names a TLS 1.3 server's key by ("GENERIC")
        secure.setEnabledProtocols(new String[] {"TLSv1.2"});
        https = secure;
        acceptLoops = new Future<?>[] {workers.submit(() -> accept(plain)), workers.submit(() -> accept(secure))};
    }

    public static synchronized void stop() {
        if (http != null) {
            try {
                http.close();
                https.close();
                // a socket closed while a thread waits in accept is let go when that thread returns:
                // the next start binds the ports only once both loops have ended
                for (Future<?> loop : acceptLoops) {
                    loop.get(10, TimeUnit.SECONDS);
                }
            } catch (Exception ignored) {
                // closed already, or a loop that did not end in time
            }
            workers.shutdownNow();
            http = null;
            https = null;
        }
    }

    private static void accept(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                Socket connection = server.accept();
                workers.execute(() -> serve(connection));
            } catch (IOException closed) {
                return;
            }
        }
    }

    /** The last text sent to the number (digits as the app sends them), or null. */
    public static String lastSms(String number) throws IOException {
        String last = null;
        if (SMS_LOG.exists()) {
            for (String line : Files.readAllLines(SMS_LOG.toPath(), StandardCharsets.UTF_8)) {
                if (line.startsWith(number + ": ")) {
                    last = line.substring(number.length() + 2);
                }
            }
        }
        return last;
    }

    /**
     * The back office credits a recharge to a registered user's call wallet (number: digits as the app
     * sends them): the server's balance and transactions change, and the app hears of it only when it
     * asks (user_wallet.php).
     */
    public static void recharge(String number, double amount) throws Exception {
        api.recharge(number, amount);
    }

    /** The back office credits live diamonds to a user (his live account, held by the core stand-in). */
    public static void rechargeDiamonds(String number, long diamonds) {
        ShadowXMPPClient.creditDiamonds(number, diamonds);
    }

    static synchronized void sendSms(String number, String text) throws IOException {
        SMS_LOG.getParentFile().mkdirs();
        try (PrintWriter out = new PrintWriter(new FileWriter(SMS_LOG, true))) {
            out.println(number + ": " + text);
        }
    }

    private static SSLContext tls() throws Exception {
        char[] password = "standin".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(CERTS, "server.p12"))) {
            keys.load(in, password);
        }
        // Conscrypt, the TLS of the app under Robolectric (with it first in the JVM's providers the
        // JDK's own TLS can't start)
        Provider conscrypt = Conscrypt.newProvider();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("PKIX", conscrypt);
        kmf.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS", conscrypt);
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void serve(Socket connection) {
        try (Socket socket = connection) {
            socket.setSoTimeout(30000);
            Call call = new Call(socket);
            String host = call.host;
            if (host.endsWith("amazonaws.com") || host.equals("media.example") || host.equals("media-cdn.example")
                    || (host.equals("cdn.example") && s3.holds(call.path))) {
                s3.handle(call);
            } else if (host.equals("api.example") || host.equals("streams.example")) {
                api.handle(call);
            } else if (host.equals("api.vendor.example") || host.equals("api.service.example")
                    || host.equals("media-service.example")) {
                listings.handle(call);
            } else if (host.equals("accounts.google.com") || host.equals("www.googleapis.com")) {
                play.handle(call);
            } else if (host.equals("assets.example") && call.path.matches("/notes_[a-z]+\\.zip")) {
                call.reply(200, "application/zip", emoticons());
            } else {
                call.file();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The emoticon set: the files of the data folder's emoticons/, zipped. */
    private static byte[] emoticons() throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            File[] files = new File(DATA, "emoticons").listFiles();
            Arrays.sort(files);
            for (File file : files) {
                out.putNextEntry(new ZipEntry(file.getName()));
                out.write(Files.readAllBytes(file.toPath()));
                out.closeEntry();
            }
        }
        return zip.toByteArray();
    }

    /** One request: where it went, its headers and parameters (query and form body), and the reply. */
    static final class Call {
        final Socket socket;
        final String host, method, path;
        final byte[] body;
        final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final Map<String, String> params = new LinkedHashMap<>();
        private final Map<String, String> replyHeaders = new LinkedHashMap<>();

        Call(Socket socket) throws IOException {
            this.socket = socket;
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String[] request = line(in).split(" ");
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                int colon = header.indexOf(':');
                headers.put(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
            }
            method = request[0];
            URI uri = URI.create(request[1]);
            path = uri.getPath();
            host = String.valueOf(headers.get("Host")).replaceFirst(":\\d+$", "").toLowerCase();
            if ("100-continue".equalsIgnoreCase(headers.get("Expect"))) {
                socket.getOutputStream().write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            }
            body = body(in);
            parse(uri.getRawQuery());
            String type = headers.get("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        private static String line(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int c = in.read(); c != '\n'; c = in.read()) {
                if (c < 0) {
                    throw new IOException("connection closed");
                }
                if (c != '\r') {
                    line.write(c);
                }
            }
            return line.toString("ISO-8859-1");
        }

        private byte[] body(InputStream in) throws IOException {
            if ("chunked".equalsIgnoreCase(headers.get("Transfer-Encoding"))) {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                for (int size = Integer.parseInt(line(in).split(";")[0].trim(), 16); size > 0;
                        size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) {
                    data.write(in.readNBytes(size));
                    line(in);
                }
                while (!line(in).isEmpty()) {
                    // trailers
                }
                return data.toByteArray();
            }
            return in.readNBytes(Integer.parseInt(headers.getOrDefault("Content-Length", "0")));
        }

        private void parse(String form) throws UnsupportedEncodingException {
            if (form == null) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }

        String param(String name) {
            return params.get(name);
        }

        String header(String name) {
            return headers.get(name);
        }

        void header(String name, String value) {
            replyHeaders.put(name, value);
        }

        /** Sends the reply; a HEAD gets the headers with the length of what a GET would get. */
        void reply(int code, String type, byte[] content) throws IOException {
            if (type != null) {
                header("Content-Type", type);
            }
            header("Content-Length", Integer.toString(content.length));
            header("Connection", "close");
            StringBuilder head = new StringBuilder("HTTP/1.1 " + code + " " + (code < 300 ? "OK" : "Error") + "\r\n");
            for (Map.Entry<String, String> header : replyHeaders.entrySet()) {
                head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
            }
            OutputStream out = socket.getOutputStream();
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
            if (!method.equals("HEAD")) {
                out.write(content);
            }
            out.flush();
        }

        void json(int code, Object json) throws IOException {
            reply(code, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        void json(Object json) throws IOException {
            json(200, json);
        }

        void notFound() throws IOException {
            reply(404, "text/plain", ("no " + path + " on " + host).getBytes(StandardCharsets.UTF_8));
        }

        /** A GET of a file the server holds: stubs/server/www/<host>/<path>. */
        void file() throws IOException {
            File root = new File(DATA, "www/" + host).getCanonicalFile();
            File file = new File(root, path).getCanonicalFile();
            if (!method.equals("GET") || !file.isFile() || !file.getPath().startsWith(root.getPath() + File.separator)) {
                notFound();
                return;
            }
            String name = file.getName();
            reply(200, name.endsWith(".json") ? "application/json" : name.endsWith(".png") ? "image/png"
                    : "application/octet-stream", Files.readAllBytes(file.toPath()));
        }
    }

    static String read(String dataFile) throws IOException {
        return new String(Files.readAllBytes(new File(DATA, dataFile).toPath()), StandardCharsets.UTF_8);
    }
}
