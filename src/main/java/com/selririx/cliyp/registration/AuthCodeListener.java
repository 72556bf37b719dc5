/*
 * Callbacks an authentication request uses to report its status and, when complete, the returned
 * account details.
 */
package com.selririx.cliyp.registration;

public interface AuthCodeListener
{
 public void	sendAuthenticationCodeToServerDone(int status);

public void sendAuthenticationCodeToServerCompleted(int status, String host,
		String password, String p2pId, String p2pKey, String token,
		float walletBalance);
}
