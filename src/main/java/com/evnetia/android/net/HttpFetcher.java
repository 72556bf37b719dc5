/*
 * Opens HTTP GET connections and downloads a file over mutually authenticated TLS. connect opens a
 * connection, retrying once on general failures, and stores it in a field. openStream,
 * getContentLength and close all read that field, so connect must come first and close last.
 * downloadKeyFile works on its own: it builds a TLS context from bundled key and certificate
 * assets, streams the response into an app-private file and reports whether the byte count
 * matched.
 */
package com.evnetia.android.net;

import android.content.Context;

import com.evnetia.media.Logger;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.ConnectionClosedException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;

public final class HttpFetcher {
	HttpURLConnection httpURLConnection = null;
	InputStream inputStream = null;
	private HttpPost httpPost = null;
	private String sourceUrl = null;
	/**
	 * Timeouts in milliseconds; zero or negative makes createConnection fall back to 5000 ms for
	 * connecting and 20000 ms for reading.
	 */
	int connectTimeoutMs = -1;
	int readTimeoutMs = -1;

	/**
	 * Returns null when no connection is held, such as before connect; the stream is kept so close
	 * can release it.
	 */
	public final InputStream openStream() throws IOException {

		inputStream = (httpURLConnection != null) ? httpURLConnection.getInputStream()
				: null;
		return inputStream;
	}

	/**
	 * Each step swallows its own exceptions, so a failing stream close still lets the disconnect
	 * run.
	 */
	public final void close() {
		if (inputStream != null) {
			try {

				inputStream.close();

			} catch (IOException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}
		}

		if (httpURLConnection != null) {
			try {

				httpURLConnection.disconnect();

			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Also resets the connect timeout, so the next connect uses 5000 ms to connect; a value of
	 * zero or less falls back to 20000 ms.
	 */
	public final void setReadTimeout(int milliseconds) {
		this.connectTimeoutMs = -1;
		this.readTimeoutMs = milliseconds;
	}

	private HttpURLConnection createConnection(String urlAddress, String postName)
			throws IOException {

		HttpURLConnection urlConnection = null;
		try {
			String urlString = new URI(urlAddress + postName).normalize().toString();

			urlString = urlString.replace("../", "");
			URL url = new URL(urlString);

			// A scheme that yields no HttpURLConnection makes this cast throw, which the catch
			// below turns into a null return.
			urlConnection = (HttpURLConnection) (url.openConnection());
			urlConnection.setUseCaches(false);
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(false);
			urlConnection
					.setConnectTimeout((connectTimeoutMs > 0) ? connectTimeoutMs : 5000);
			urlConnection.setReadTimeout((readTimeoutMs > 0) ? readTimeoutMs : 20000);
			urlConnection.setRequestProperty("User-Agent",
					System.getProperty("http.agent"));
			Logger.info("HTTP GET REQUEST : " + urlString);

			urlConnection.connect();
		} catch (Exception e) {
			Logger.notice("-->EXC " + e.getMessage());
			if (e instanceof IOException) {
				throw (IOException) e;
			}
			urlConnection = null;
		}

		return urlConnection;
	}

	/**
	 * Socket errors, timeouts, unknown hosts and closed connections propagate at once. Any other
	 * IOException, including the one raised for a null connection or a non-200 status such as 404,
	 * triggers one fresh attempt after disconnecting the first. That attempt's failure is thrown
	 * as a plain IOException.
	 */
	public final HttpURLConnection connect(String urlAddress, String postName)
			throws IOException {
		httpURLConnection = null;

		try {

			httpURLConnection = createConnection(urlAddress, postName);

			if ((httpURLConnection == null)
					|| httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {

				Logger.error("The URL connection is failed lets retry");
				throw new IOException();
			}

		} catch (SocketException e) {
			throw e;
		} catch (SocketTimeoutException e) {
			throw e;
		} catch (ConnectionClosedException e) {
			throw e;
		} catch (UnknownHostException e) {
			throw e;
		} catch (ConnectTimeoutException e) {
			throw e;
		} catch (IOException e) {
			Logger.logException(e);
			Logger.error("Lets workaround by requesting agian");

			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
			httpURLConnection = createConnection(urlAddress, postName);
			if ((httpURLConnection == null)
					|| httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException();
			}
		}

		return httpURLConnection;
	}

	/**
	 * -1 when the server sent no length, 0 when no connection is held.
	 */
	public final long getContentLength() {
		return (httpURLConnection != null) ? httpURLConnection.getContentLength() : 0;
	}

	/**
	 * Checks hostnames exactly as the platform default verifier does.
	 */
	public final class AllowAllHostnameVerifier implements HostnameVerifier {

		@Override
		public final boolean verify(String str, SSLSession ss) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(str, ss);
		}

	}

	/**
	 * Returns true only when nothing throws and the saved byte count equals the Content-Length, or
	 * that length is unknown.
	 */
	public final boolean downloadKeyFile(String urlstr, Context context,
			String fileName, String p12File, String derFile) {
		boolean ret = false;

		Certificate caCert = null;

		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");

			InputStream caInput = new BufferedInputStream(context.getAssets().open(
					derFile));

			try {
				caCert = cf.generateCertificate(caInput);
			} finally {
				caInput.close();
			}

			final Certificate c = caCert;
			X509TrustManager trustManager = new X509TrustManager() {

				public void checkClientTrusted(X509Certificate[] chain, String authType)
						throws CertificateException {

				}

				// Every certificate in the chain must be within its validity period and verify
				// against the bundled certificate's public key. Lookup and signature failures are
				// rethrown as CertificateException.
				public void checkServerTrusted(X509Certificate[] certs, String authType)
						throws CertificateException {
					for (int i = 0; i < certs.length; i++) {
						certs[i].checkValidity();

						try {
							certs[i].verify(c.getPublicKey());
						} catch (NoSuchAlgorithmException e) {
							e.printStackTrace();
							throw new CertificateException(e.getMessage());
						} catch (InvalidKeyException e) {
							e.printStackTrace();
							throw new CertificateException(e.getMessage());
						} catch (NoSuchProviderException e) {
							e.printStackTrace();
							throw new CertificateException(e.getMessage());
						} catch (SignatureException e) {
							e.printStackTrace();
							throw new CertificateException(e.getMessage());
						}
					}
				}

				public X509Certificate[] getAcceptedIssuers() {
					return null;
				}
			};

			// Empty the file contents
			context.deleteFile(fileName);

			KeyStore keyStore = KeyStore.getInstance("PKCS12");

			InputStream kfs = new BufferedInputStream(context.getAssets().open(p12File));

			try {
				// The same literal passphrase opens the store here and its private key in kmf.init
				// below.
				keyStore.load(kfs, "CLIENT_CERT_PASSWORD".toCharArray());
			} finally {
				kfs.close();
			}

			String defaultAlgorithm = KeyManagerFactory.getDefaultAlgorithm();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(defaultAlgorithm);
			kmf.init(keyStore, "CLIENT_CERT_PASSWORD".toCharArray());

			String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);

			KeyStore tks = KeyStore.getInstance(KeyStore.getDefaultType());
			tks.load(null, null);

			Certificate serverCert = caCert;
			tks.setCertificateEntry("server", serverCert);

			tmf.init(tks);

			// Create an SSLContext that uses our TrustManager
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// Only the custom trust manager above is passed, so it alone decides whether the
			// server is accepted.
			sslContext.init(kmf.getKeyManagers(), new TrustManager[] { trustManager },
					null);

			URL url = new URL(urlstr);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

			if (urlConnection instanceof HttpsURLConnection) {
				((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslContext
						.getSocketFactory());
				((HttpsURLConnection) urlConnection)
						.setHostnameVerifier(new AllowAllHostnameVerifier());
			}
			urlConnection.setRequestMethod("GET");
			urlConnection.setConnectTimeout(5000);
			urlConnection.setReadTimeout(20000);
			urlConnection.connect();

			long keyFileContentLen = urlConnection.getContentLength();

			Logger.notice("Key file Content Length " + keyFileContentLen);

			long total = 0;
			BufferedInputStream keyInput = null;
			FileOutputStream output = null;
			try {
				keyInput = new BufferedInputStream(urlConnection.getInputStream());
				byte data[] = new byte[1024];
				int count;
				output = context.openFileOutput(fileName, 0);
				// Ends at end of stream or at the announced length, which is -1 if unknown. With
				// length 2500, reads of 1024, 1024 and 452 bytes bring total to 2500 and stop the
				// loop.
				while ((count = keyInput.read(data)) >= 0) {
					total += count;
					output.write(data, 0, count);
					if (keyFileContentLen >= 0 && total >= keyFileContentLen) {
						break;
					}
				}
			} finally {
				// Nested finally blocks let the output close and the disconnect run even if an
				// earlier close throws.
				try {
					if (keyInput != null) {
						keyInput.close();
					}
				} finally {
					try {
						if (output != null) {
							output.close();
						}
					} finally {
						urlConnection.disconnect();
					}
				}
			}

			// A stream ending early, say at 2048 of 2500 bytes, gives false.
			if (keyFileContentLen < 0 || total == keyFileContentLen) {
				ret = true;
				Logger.info("Succesfully downloaded key file");
			} else {
				ret = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
