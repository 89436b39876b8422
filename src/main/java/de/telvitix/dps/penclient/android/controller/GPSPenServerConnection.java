/*
 * Authenticates a GPS user against the pen server by POSTing form-encoded credentials to a fixed
 * servlet path under the configured base URL. getUserAuthorized encodes the name and hashes the
 * password, then callPost opens the connection, through the proxy when one is fully configured,
 * writes the body and reads the whole reply. A reply starting with USER( carries a send interval,
 * which is stored in the settings. A reply starting with Error: becomes an exception, and any
 * other reply is returned trimmed.
 */
package de.telvitix.dps.penclient.android.controller;

import android.util.Log;

import de.telvitix.base.android.utils.Base64Utils;
import de.telvitix.base.android.utils.common.TCCLog;
import de.telvitix.base.android.utils.net.NetProxySettingsDefault;
import de.telvitix.base.android.utils.security.EncryptPassword;
import de.telvitix.base.android.utils.string.StringUtils;
import de.telvitix.dps.penclient.android.exceptions.GPSUserException;
import de.telvitix.dps.penclient.android.model.PenClientSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class GPSPenServerConnection {

	private static final String AUTHORIZED_SERVLET = "/DPS/module/logistic/gps/authenticate";
	/**
	 * Form field names for the two credentials in the request body.
	 */
	private static final String USER_AUTHORIZED = "user";
	private static final String PASSWORD_AUTHORIZED = "password";

	/**
	 * defines which encoding is used for transmission
	 */
	private static final String ENCODING = "UTF-8";

	public static final String USER = "USER";
	public static final String USER_ADMIN = "ADMIN";

	private final NetProxySettingsDefault proxy;
	private final String serverUrl;

	public GPSPenServerConnection(final NetProxySettingsDefault proxy,
			final String serverUrl) {
		this.proxy = proxy;
		this.serverUrl = serverUrl;
	}

	public String getUserAuthorized(final String username,
			final String password) throws Exception {
		// set request parameter
		final HashMap<String, Object> parameterMap = new HashMap<String, Object>();
		// The name is only Base64-encoded and the password is sent as its SHA-512 digest; params
		// then URL-encodes both values, since Base64 can contain +, / and =.
		parameterMap.put(USER_AUTHORIZED, Base64Utils.encode(username));
		parameterMap.put(PASSWORD_AUTHORIZED, EncryptPassword.SHA512(password));

		return callPost(AUTHORIZED_SERVLET, parameterMap);
	}

	/**
	 * Calls the PEN Server throughout Post-Method.
	 * 
	 * @param servletName
	 *            The servlet
	 * @param parameterMap
	 *            The parameter HashMap
	 * @return The content as String
	 * 
	 * @throws Exception
	 *             dies if the connection to the server isn't possible
	 */
	private String callPost(final String servletName,
			final HashMap<String, Object> parameterMap) throws Exception {

		PrintStream out = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader in = null;
		HttpURLConnection urlConn = null;
		String result;

		try {
			final URL url = buildServletURL(servletName);

			/* Check the parameter */
			final StringBuilder parameters = params(parameterMap);

			// The proxy is used only if the settings exist, the proxy is enabled, the host is
			// non-empty and a port is set; otherwise the connection is direct.
			if (proxy != null && proxy.isEnableProxy()
					&& !StringUtils.isEmpty(proxy.getProxyHost())
					&& proxy.getProxyPort() != null) {
				urlConn = (HttpURLConnection) url.openConnection(proxy
						.getProxy());
			} else {
				Log.d("DPS", "Using connection without proxy");
				urlConn = (HttpURLConnection) url.openConnection();
			}

			// Limits only the connect phase to 10 s; no read timeout is set here.
			urlConn.setConnectTimeout(10000);
			urlConn.setAllowUserInteraction(false);
			// Enabling output allows getOutputStream and makes HttpURLConnection send the request
			// as a POST.
			urlConn.setDoOutput(true);
			out = new PrintStream(urlConn.getOutputStream(), true);
			// The body is written as UTF-8 bytes of already URL-encoded text, while the reply is
			// read with the platform default charset.
			out.write(parameters.toString().getBytes(ENCODING));
			inputStreamReader = new InputStreamReader(urlConn.getInputStream());
			in = new BufferedReader(inputStreamReader);
			// scan ends every line with a newline, so a one-line reply USER(30) arrives as
			// USER(30) followed by a newline, which the parsing below relies on.
			result = scan(in);

		} finally {
			if (out != null) {
				out.close();
			}

			if (inputStreamReader != null) {
				try {
					inputStreamReader.close();
				} catch (final IOException e) {
					Log.e("DPS", "", e);
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.e("DPS", "", e);
				}
			}
			if (urlConn != null) {
				urlConn.disconnect();
			}
		}

		Log.d("DPS", "Connection status: " + urlConn.getResponseCode());
		Log.d("DPS", "Connection result: " + result);

		// For example, USER(30) plus a newline loses USER( and the closing parenthesis with its
		// newline, leaving 30, which is stored as the GPS interval. A value that won't parse is
		// logged, and the reply is still returned.
		if (result.startsWith("USER(")) {
			String pollIntervallString = result.replace("USER(", "");
			pollIntervallString = pollIntervallString.replace(")\n", "");
			try {
				int pollIntervall = Integer.parseInt(pollIntervallString);
				TCCLog.debugMsg("GPS sending interval: %1$s s", pollIntervallString);
				PenClientSettings.INSTANCE.setGPSIntervallSetting(pollIntervall);
			} catch (Exception e) {
				TCCLog.errorMsg(e,"");
			}
		}
		
		// Known server errors become GPSUserException with a fixed message, so callers can tell
		// user problems apart; any other Error: reply is thrown as a plain Exception holding the
		// whole reply.
		if (result != null && result.startsWith("Error:")) {
			if (result.contains(":No user")) {
				throw new GPSUserException("User not found");
			} else if (result.contains("The given password is invalid")) {
				throw new GPSUserException("The given password is invalid");
			} else if (result
					.contains("Logistic GPS is not available for the user gps.")) {
				throw new GPSUserException(
						"Logistic GPS is not available for the user gps.");
			}
			throw new Exception(result);

		}
		// Trimming drops the trailing newline that scan adds.
		return result != null ? result.trim() : null;
	}

	/**
	 * Plain concatenation with the servlet path, so a serverUrl ending in / yields a double slash
	 * before DPS.
	 */
	public URL buildServletURL(final String servletName)
			throws MalformedURLException {
		final StringBuilder urlString = new StringBuilder(this.serverUrl);
		urlString.append(servletName);

		return new URL(urlString.toString());
	}

	/**
	 * Building the parameter
	 */
	private StringBuilder params(
			final HashMap<String, Object> parametersHashMap)
			throws UnsupportedEncodingException {
		// Builds key=value& pairs in HashMap iteration order and leaves a trailing &, e.g.
		// user=...&password=...&; a null value throws NullPointerException on toString.
		final StringBuilder parameters = new StringBuilder();

		for (final Map.Entry<String, Object> entry : parametersHashMap
				.entrySet()) {
			parameters.append(entry.getKey())
					.append("=")
					.append(URLEncoder.encode(entry.getValue().toString(),
							ENCODING)).append("&");
		}
		return parameters;
	}

	/**
	 * Scan the url for the response content
	 * 
	 * @param reader
	 *            The BufferReader of the URL response.
	 * @return The given content from the server.
	 * @throws Exception
	 */
	private String scan(final BufferedReader reader) throws Exception {
		String line;

		final StringBuilder sb = new StringBuilder();

		while (true) {
			line = reader.readLine();
			// readLine returns null only at end of stream, so the whole reply is collected, and an
			// empty reply gives an empty string.
			if (line == null) {
				break;
			}
			sb.append(line).append("\n");
		}
		return sb.toString();
	}
}
