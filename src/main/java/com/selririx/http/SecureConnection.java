/*
 * Performs one HTTPS request per constructor call and hands the response to a callback. Three
 * constructors go through connect, which builds a TLS context from a client PKCS12 key store and a
 * CA certificate read from the app's assets. connect also installs a logging hostname verifier as
 * the process default and opens the request via openConnection into the connection field that
 * openReader reads. The first constructor does this on a worker thread and reports through an
 * Android Handler, while the others block the caller. Only 200 and 409 responses pass, and only
 * 200 bodies reach the callback.
 */
package com.selririx.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.selririx.sdk.Logger2;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.ConnectionClosedException;
import org.apache.http.conn.ConnectTimeoutException;

public final class SecureConnection
{
	/**
	 * Captured when the class loads, before connect replaces the default with a HostNameChecker,
	 * so HostNameChecker can delegate here without calling itself.
	 */
	private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	/**
	 * Set only by the asynchronous constructor; cancel joins it and then clears it.
	 */
	private Thread worker = null;

	/**
	 * Holds the latest connection opened by connect or openConnection; openReader returns null
	 * until it is set.
	 */
	HttpsURLConnection	connection	= null;

	public interface StreamHandler
	{
		/**
		 * Called either with the response stream and a null exception, or with a null stream and
		 * the failure.
		 */
		public Object handle(InputStream in,Exception e);
	};

	public interface ParseHandler
	{
		/**
		 * Same contract as StreamHandler, but with a UTF-8 reader; in the asynchronous constructor
		 * the return value becomes the message object.
		 */
		public Object parse(InputStreamReader in,Exception e);
	};

	/**
	 * Always sends postData as the request body. parse runs on the worker thread and must finish
	 * reading before it returns, because the reader is closed after the message is sent.
	 */
	public SecureConnection(final Context context,final Handler handler,final ParseHandler handlerCallback,final String keyStoreFilesPath,final String keyStorepassword,final String caFilesPath,final String StrUrl,final String postData)
	{
		connection = null;
		// Runs the POST request on a worker thread and posts the parsed result (what 0, or 1 on error) to the handler
		worker = new Thread(new Runnable() {

			@Override
			public void run()
			{
				InputStreamReader in = null;
				Object result = null;
				try
				{
					connect(context, keyStoreFilesPath, keyStorepassword, caFilesPath, StrUrl, postData, true, false);
					// connect has already thrown for codes other than 200 and 409, so a 409 lands
					// here and is sent as what 0 with a null result, without parse being called.
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
					{
						in = openReader();
						result = handlerCallback.parse(in, null);
					}
					Message message = handler.obtainMessage(0, result);
					handler.sendMessage(message);
				}
				catch (Exception e)
				{
					Logger2.logException(e);
					// Failures from connect arrive here only after its retry has also failed, and
					// the callback builds its error object from the exception alone.
					Object errorResult = handlerCallback.parse(null, e);
					Message message = handler.obtainMessage(1, errorResult);
					handler.sendMessage(message);
				}
				finally
				{
					if (in != null)
					{
						try
						{
							in.close();
						}
						catch (IOException e)
						{
							Logger2.logException(e);
						}
						catch (Exception e)
						{
							Logger2.logException(e);
						}
					}
				}
			}
		});
		// The constructor returns at once, and results arrive later through the handler.
		worker.start();
	}

	/**
	 * Blocks the caller until the request ends; parse's return value is discarded, and on 409 the
	 * callback is never called.
	 */
	public SecureConnection(final Context context,final ParseHandler handlerCallback,final String keyStoreFilesPath,final String keyStorepassword,final String caFilesPath,final String StrUrl,final String postData,final boolean isPostMethod)
	{
		InputStreamReader in = null;
		connection = null;
		try
		{
			connect(context, keyStoreFilesPath, keyStorepassword, caFilesPath, StrUrl, postData, isPostMethod,false);
			if ( (connection.getResponseCode() == HttpURLConnection.HTTP_OK) || (connection.getResponseCode() == HttpURLConnection.HTTP_CONFLICT))
			{
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					Logger2.logNotice("SecureConnection --- Https response OKKK ");
					in = openReader();
					handlerCallback.parse(in, null);
				}
			}
		}
		catch (Exception e)
		{
			Logger2.logNotice("SecureConnection --- caught exception e = " + e);
			Logger2.logException(e);
			handlerCallback.parse(null, e);
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					Logger2.logException(e);
				}
				catch (Exception e)
				{
					Logger2.logException(e);
				}
			}
		}
	}

	/**
	 * Like the previous constructor, but always sends the parameters in the URL, and the callback
	 * gets the undecoded byte stream.
	 */
	public SecureConnection(final Context context,final StreamHandler handlerCallback,final String keyStoreFilesPath,final String keyStorepassword,final String caFilesPath,final String StrUrl,final String postData)
	{
		InputStream in = null;
		connection = null;
		try
		{
			connect(context, keyStoreFilesPath, keyStorepassword, caFilesPath, StrUrl, postData, false,false);
			if ( (connection.getResponseCode() == HttpURLConnection.HTTP_OK) || (connection.getResponseCode() == HttpURLConnection.HTTP_CONFLICT))
			{
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					Logger2.logNotice("SecureConnection --- Https response OKKK ");
					in = connection.getInputStream();
					handlerCallback.handle(in, null);
				}
			}
		}
		catch (Exception e)
		{
			Logger2.logNotice("SecureConnection --- caught exception e = " + e);
			Logger2.logException(e);
			handlerCallback.handle(null, e);
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					Logger2.logException(e);
				}
				catch (Exception e)
				{
					Logger2.logException(e);
				}
			}
		}
	}

	public SecureConnection(StreamHandler handlerCallback,String StrUrl,String postData)
	{
		InputStream in = null;
		connection = null;
		try
		{
			SSLContext sc = SSLContext.getInstance("TLS");
			// Passing nulls gives the platform's default key and trust managers, so no client
			// certificate is sent and there is no retry.
			sc.init(null, null, null);
			connection = openConnection(sc, StrUrl, postData, false);
			if ( (connection.getResponseCode() == HttpURLConnection.HTTP_OK) || (connection.getResponseCode() == HttpURLConnection.HTTP_CONFLICT))
			{
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					Logger2.logNotice("SecureConnection --- Https response OKKK ");
					in = connection.getInputStream();
					handlerCallback.handle(in,null);
				}
			}
			else
			{
				Logger2.logError("The URL connection is failed lets retry urlConnection.getResponseCode() = "	+ connection.getResponseCode());
				// Caught just below, so the callback receives this IOException with a null stream.
				throw new IOException();
			}
		}
		catch (Exception e)
		{
			Logger2.logNotice("SecureConnection --- caught exception e = " + e);
			Logger2.logException(e);
			handlerCallback.handle(null,e);
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					Logger2.logException(e);
				}
				catch (Exception e)
				{
					Logger2.logException(e);
				}
			}
		}
	}

	private static HttpsURLConnection openConnection(SSLContext context,String backEndUrl,String params,boolean doInput) throws IOException
	{
		URL myImageUrl = new URL(backEndUrl + (doInput?"":params));
		HttpsURLConnection conn = (HttpsURLConnection) myImageUrl.openConnection();
		conn.setUseCaches(false);
		conn.setDoInput(true);
		conn.setDoOutput(doInput);
		conn.setConnectTimeout(20 * 1000);
		conn.setReadTimeout(30 * 1000);
		if (context != null)
		{
			conn.setSSLSocketFactory(context.getSocketFactory());
		}
		Logger2.logInfo("HostNameverifier HTTPS REQUEST : " + backEndUrl + params);
		conn.connect();
		if (doInput)
		{
			OutputStreamWriter requestWriter;
			requestWriter = new OutputStreamWriter(conn.getOutputStream());
			requestWriter.write(params);
			requestWriter.flush();
		}
		return conn;
	}

	/**
	 * Returns null when no connection exists; otherwise it decodes the response body as UTF-8.
	 */
	public InputStreamReader openReader() throws IOException
	{
		InputStreamReader reader = null;
		if (connection != null)
		{
			reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
		}
		return reader;
	}

	/**
	 * Waits for the worker thread to finish on its own rather than stopping it. It returns at once
	 * for the synchronous constructors, which never set worker.
	 */
	public void cancel()
	{
		Logger2.logError("Canceling HTTPS request from UI");
		final Thread current = worker;
		if (current == null)
		{
			return;
		}
		synchronized(current)
		{
			try
			{
				current.join();
			}
			catch (InterruptedException e)
			{
				Logger2.logException(e);
			}
			worker = null;
		}
	}

	/**
	 * Logs each check and returns the platform verifier's answer unchanged.
	 */
	public final class HostNameChecker implements HostnameVerifier
	{
		@Override
		public boolean verify(String hostname, SSLSession sslSession)
		{
			String sslhost = sslSession.getPeerHost();
			Logger2.logNotice("HostNameverifier ----- hostname = " + hostname + "  SSL session = " + sslSession + " ssl Host = " + sslhost);
			return PLATFORM_HOSTNAME_VERIFIER.verify(hostname, sslSession);
		}
	}

	/**
	 * Accepts only 200 or 409. Other codes and plain I/O failures get one retry, made by calling
	 * itself with retryResult true. Every other exception is logged and rethrown.
	 */
	public HttpURLConnection connect(final Context context,final String keyStoreFilesPath,final String keyStorepassword,final String caFilesPath,final String StrUrl,final String postData,final boolean isPostMethod,boolean retryResult) throws Exception
	{
		try
		{
			/*-------Create trust store*/
			final CertificateFactory factory = CertificateFactory.getInstance("X.509");
			X509Certificate ca;
			{
				// caFilesPath and keyStoreFilesPath name assets bundled with the app, not
				// file-system paths.
				InputStream caInput = new BufferedInputStream(context.getAssets().open(caFilesPath));
				try
				{
					// Only the first certificate in the asset is read; a malformed encoding raises
					// CertificateException, which is rethrown below without retry.
					X509Certificate cf509 = (X509Certificate) factory.generateCertificate(caInput);
					ca = cf509;
					Logger2.logError("ca=" + cf509.getSubjectDN());
				}
				finally
				{
					caInput.close();
				}
			}
			final X509Certificate caCertificate = ca;
			
			X509TrustManager tm = new X509TrustManager() {

	            @Override
	            public void checkClientTrusted(X509Certificate[] chain, String authType)
	                    throws CertificateException {
	            }

	            @Override
	            public void checkServerTrusted(X509Certificate[] chain, String authType)
	                    throws CertificateException {
	                // Every certificate in the chain must be valid and signed by the bundled CA
	                for (int i = 0; i < chain.length; i++)
	                {
	                	// An expired or not-yet-valid certificate anywhere in the chain throws
	                	// here and fails the handshake.
	                	chain[i].checkValidity();
	                	try
	                	{
	                		// The CA key must have signed each certificate directly: a leaf issued
	                		// by an intermediate fails with a SignatureException, rethrown as a
	                		// CertificateException.
	                		chain[i].verify(caCertificate.getPublicKey());
	                	}
	                	catch (NoSuchAlgorithmException | InvalidKeyException | NoSuchProviderException | SignatureException e)
	                	{
	                		e.printStackTrace();
	                		throw new CertificateException(e.getMessage());
	                	}
					}
	            }

	            @Override
	            public X509Certificate[] getAcceptedIssuers() {
	                return null;
	            }
	        };

			/*-------Create client store*/
			final KeyStore clientAuthCertificates = KeyStore.getInstance("PKCS12");
			{
				InputStream caInput = new BufferedInputStream(context.getAssets().open(keyStoreFilesPath));
				try
				{
					// The same password opens the PKCS12 file and, at kmf.init, recovers the
					// private key inside it.
					clientAuthCertificates.load(caInput, keyStorepassword.toCharArray());
				}
				finally
				{
					caInput.close();
				}
			}

			// Create a KeyManager for the client side authentication
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
			kmf.init(clientAuthCertificates, keyStorepassword.toCharArray());

			// Create a KeyStore containing our trusted CAs
			final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			keyStore.load(null, null);
			keyStore.setCertificateEntry("server", caCertificate);
			final TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
			tmf.init(keyStore);
			final SSLContext sc = SSLContext.getInstance("TLS");
			// Server trust is decided only by tm; a null SecureRandom leaves the choice to the
			// provider.
			sc.init(kmf.getKeyManagers(), new TrustManager[] { tm }, null);
			final HostNameChecker matchFound = new HostNameChecker();
			// This replaces the default for HttpsURLConnections created afterwards in the process
			// that set no verifier of their own, including those of the fourth constructor.
			HttpsURLConnection.setDefaultHostnameVerifier(matchFound);
			connection = openConnection(sc, StrUrl, postData, isPostMethod);
			if ( (connection.getResponseCode() == HttpURLConnection.HTTP_OK) || (connection.getResponseCode() == HttpURLConnection.HTTP_CONFLICT))
			{
			}
			else
			{
				Logger2.logError("The URL connection is failed lets retry urlConnection.getResponseCode() = " + connection.getResponseCode());
				// The IOException thrown next is caught by the IOException handler below and so
				// triggers the retry.
				connection.disconnect();
				throw new IOException();
			}
		}
		catch (SocketException e)
		{
			// These six exception types are all IOException subclasses, so catching them first
			// rethrows them without the retry that other IOExceptions get.
			Logger2.logNotice("SecureConnection --- socket exception e = " + e);
			throw e;
		}
		catch (SocketTimeoutException e)
		{
			Logger2.logNotice("SecureConnection --- socket timeout e = " + e);
			throw e;
		}
		catch (ConnectionClosedException e)
		{
			Logger2.logNotice("SecureConnection --- connection closed exception e = " + e);
			throw e;
		}
		catch (UnknownHostException e)
		{
			Logger2.logNotice("SecureConnection --- unknown host exception = " + e);
			throw e;
		}
		catch (ConnectTimeoutException e)
		{
			Logger2.logNotice("SecureConnection --- Connect Timeout Exception = " + e);
			throw e;
		}
		catch (SSLException e)
		{
			Logger2.logNotice("SecureConnection --- SSL Exception = " + e);
			throw e;
		}
		catch (KeyStoreException e)
		{
			// These security exceptions are not IOExceptions and are rethrown with no retry.
			Logger2.logNotice("SecureConnection --- KeyStore Exception = " + e);
			throw e;
		}
		catch (NoSuchAlgorithmException e)
		{
			Logger2.logNotice("SecureConnection --- No Such Alogorithm e = " + e);
			throw e;
		}
		catch (UnrecoverableKeyException e)
		{
			Logger2.logNotice("SecureConnection --- Unrecoverable Key Exception e = " + e);
			throw e;
		}
		catch (CertificateException e)
		{
			Logger2.logNotice("SecureConnection --- Certificate Exception e = " + e);
			throw e;
		}
		catch (IOException e)
		{
			Logger2.logException(e);
			// retryResult is false on the first attempt and true on the retry, so at most two
			// requests are made. For example, a 503 followed by a 200 returns the second
			// connection, while two 503s throw the second IOException.
			if (retryResult)
			{
				throw e;
			}
			else
			{
				Logger2.logError("Lets workaround by requesting again");
			}
			// The return value is unused; the recursive call sets the connection field, and the
			// return below yields that field.
			connect(context, keyStoreFilesPath, keyStorepassword, caFilesPath, StrUrl, postData, isPostMethod,true);
		}
		return connection;
	}
}
