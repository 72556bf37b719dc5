/*
 * Fetches HTTP resources with optional byte ranges and one retry, returning either the body as a
 * string or the open input stream. fetch calls connectWithRetry, which calls openConnection and
 * keeps the live connection and its status in fields; getContentLength later reads that
 * connection. openClientCertStream is a separate path that opens a TLS connection with a bundled
 * client certificate and a bundled CA. Most failures surface as null results rather than
 * exceptions.
 */
package com.selririx.android.net;

import android.content.Context;

import com.selririx.sdk.Logger2;
import com.sliq.android.sliq.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.ConnectionClosedException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;

public final class HttpFetcher {

    /**
     * Captured once when the class initialises, so later changes to the default verifier do not
     * reach HostnameMatcher.
     */
    private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    private HttpPost post = null;
    /**
     * Values of 0 or below mean openConnection uses its defaults: 20000 ms to connect and 30000 ms
     * to read.
     */
    int connectTimeout = -1;
    int readTimeout = -1;
    private String url = null;
    /**
     * Inclusive byte offsets for the Range header; values of 0 or below mean unset.
     */
    long rangeStart = -1L;
    long rangeEnd = -1L;
    int responseCode = -1;
    HttpURLConnection connection = null;
    InputStream stream = null;

    /**
     * Builds the URL, applies the timeouts and any Range header, then connects; any exception,
     * including I/O errors, is logged and becomes a null return.
     */
    private HttpURLConnection openConnection(String host, String path) throws IOException{
        HttpURLConnection connection = null;
        int connectTimeout = this.connectTimeout > 0 ? this.connectTimeout : 20000;
        int readTimeout = this.readTimeout > 0 ? this.readTimeout : 30000;
        try {
            URI hostURI = new URI(host+path);
            hostURI = hostURI.normalize();
            URL newURL = new URL(hostURI.toString().replace("../",""));
            connection = (HttpURLConnection) newURL.openConnection();

            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(false);
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            // Start 100 and end 199 give "bytes=100-199"; start 100 alone gives "bytes=100-"; end
            // 199 alone gives "bytes=0-199"; neither set sends no header.
            if (rangeStart > 0) {
                Logger2.checkCondition((rangeEnd <= 0) || (rangeStart < rangeEnd), " end offset should grater then start offset");
                if (rangeEnd > 0)
                    connection.setRequestProperty("Range", "bytes=" + rangeStart + "-" + rangeEnd);
                else
                    connection.setRequestProperty("Range", "bytes=" + rangeStart + "-");
            } else {
                if (rangeEnd > 0)
                    connection.setRequestProperty("Range", "bytes=" + 0 + "-" + rangeEnd);
            }
            Logger2.logInfo("HTTP GET REQUEST : "+hostURI.toString().replace("../",""));
            connection.connect();
            return connection;
        } catch (Exception e) {
            Logger2.logNotice("-->EXC " + e.getMessage());
            return null;
        }
        
    }


    /**
     * Makes at most two attempts: a null connection or a status other than 200 or 206 triggers one
     * more openConnection, whose result is returned without a status check and may be null.
     */
    private HttpURLConnection connectWithRetry(String host, String path) throws IOException{
        connection=null;
        try {
            connection = openConnection(host, path);
            responseCode = connection == null?-1:connection.getResponseCode();
            Logger2.logError("The URL connection is code = "+responseCode);
            if ((connection == null) || (connection.getResponseCode() != 200 && connection.getResponseCode() != 206)) {
                Logger2.logError("The URL connection is failed lets retry");
                throw new IOException();
            }

        } catch (SocketException ex) {
            throw ex;
        } catch (SocketTimeoutException ex) {
            throw ex;
        } catch (ConnectionClosedException ex) {
            throw ex;
        } catch (UnknownHostException ex) {
            throw ex;
        } catch (ConnectTimeoutException e) {
            throw e;
        }
        catch (IOException e) {
        	Logger2.logException(e);
        	Logger2.logError("Lets workaround by requesting agian");
        	if (connection != null)
        		connection.disconnect();
        	connection = openConnection(host, path);
        }
        return connection;
    }

    /**
     * Returns the length the server sent on the last connection, -1 when it sent none, and 0 when
     * no connection is held.
     */
    public long getContentLength()
    {
    	if(connection!=null)
    		return connection.getContentLength();
    	return 0;
    }

   
   // Accepts a host only if the platform verifier matches it against the server certificate
   public final class HostnameMatcher implements HostnameVerifier {
       public boolean verify(String hostname, SSLSession session) {
           String sslCnHost = session.getPeerHost();
           Logger2.logNotice("HostNameverifier ----- hostname = " +hostname +"  SSL session = "+session+ "ssl Host = "+sslCnHost);
           return PLATFORM_HOSTNAME_VERIFIER.verify(hostname, session);
       }
   }
    /**
     * Returns the response stream as an Object, or null when any step from loading the
     * certificates to connecting throws; the caller must close the stream.
     */
    public Object openClientCertStream(String url, Context context){
        InputStream is = null;
        try {
            // Client certificate presented for mutual TLS
            KeyStore clientCert  = KeyStore.getInstance("PKCS12");
            InputStream clientCertstream = new BufferedInputStream(context.getResources().openRawResource(R.raw.clientcert));
            try {
                clientCert .load(clientCertstream, "KEYSTORE_PASSWORD".toCharArray());
            } finally {
                clientCertstream.close();
            }
            
            // Key manager that presents the client certificate
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(clientCert , "KEYSTORE_PASSWORD".toCharArray());

            // Load the Trusted CA (Certificate Authority) from raw resources
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caIs = new BufferedInputStream(context.getResources().openRawResource(R.raw.root_ca));
            Certificate ca;
            try {
                ca = cf.generateCertificate(caIs);
            } finally {
                caIs.close();
            }
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null creates an empty store, which is needed before an entry can be
            // added.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("server", ca); // This adds the server certicate to the store

            // TrustManager decides which certificate authorities to use.
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            // The trust manager accepts only server chains that end at the bundled CA, not at the
            // device's default roots.
            tmf.init(keyStore);

            SSLContext sslcontext = SSLContext.getInstance("TLS");
            sslcontext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

            URL newURL = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) newURL.openConnection();
            // The custom TLS setup and hostname check apply only to https URLs; a plain http URL
            // connects without them.
            if( conn instanceof HttpsURLConnection) {
                ((HttpsURLConnection)conn).setSSLSocketFactory(sslcontext.getSocketFactory());
                ((HttpsURLConnection)conn).setHostnameVerifier(new HostnameMatcher());
            }
            conn.setRequestMethod("GET");

            conn.setConnectTimeout(20000);
            conn.setReadTimeout(30000);

            conn.connect();
            conn.getContentLength();
            is = conn.getInputStream();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is;
    }
    /**
     * Returns the trimmed body when readAsString is true, otherwise the open stream for the caller
     * to close, or null without a connection; IOException from getInputStream propagates, as on a
     * 4xx status.
     */
    public Object fetch(String host, String path, boolean readAsString) throws IOException{
        HttpURLConnection conn = null;
        Object response = null;

            conn = connectWithRetry(host, path);

            if (conn != null)
            {
            	if (readAsString)
            		response = readStream(conn.getInputStream());
            	else
            	{
            		response = conn.getInputStream();
            	}
            }
        return response;




    }
    /**
     * Joins lines with \n using the platform default charset and always closes the stream; on a
     * read error it returns what it read so far.
     */
    private static String readStream(InputStream is)
    {
        BufferedReader rd = new BufferedReader(new InputStreamReader(
                is), 4096);
        String line;
        StringBuilder contents = new StringBuilder();
        try {
            while ((line = rd.readLine()) != null) {
                contents.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            try {
                is.close();
            } catch (IOException e) {

                e.printStackTrace();
            }
        }
        return contents.toString().trim();	// trim() removes trailing \n
    }
}
