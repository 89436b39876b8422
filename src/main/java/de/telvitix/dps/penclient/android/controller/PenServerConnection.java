/*
 * Uploads one PGC file to the pen server as a single multipart/form-data POST and turns the reply
 * into either a normal return or one of two exceptions. The connection uses the configured proxy
 * only when that proxy is fully set. The request carries headers for user, language, app version
 * and device, and the raw file bytes sit between boundary lines. The whole reply body is read, the
 * HTTP status is checked, and the body is searched for XML success or failure markers; Transaction
 * retries only after the temporary exception.
 */
package de.telvitix.dps.penclient.android.controller;

import android.content.Context;
import android.os.Environment;

import de.telvitix.base.android.utils.common.AndriodAppUtils;
import de.telvitix.base.android.utils.common.TCCLog;
import de.telvitix.base.android.utils.file.FileUtils;
import de.telvitix.base.android.utils.net.NetProxySettingsDefault;
import de.telvitix.base.android.utils.string.StringTrimUtils;
import de.telvitix.base.android.utils.string.StringUtils;
import de.telvitix.base.android.utils.user.UserUtils;
import de.telvitix.dps.penclient.android.exceptions.PenServerConnectionPermanentException;
import de.telvitix.dps.penclient.android.exceptions.PenServerConnectionTemporaryException;
import de.telvitix.dps.penclient.android.model.FolderDirectorys;
import de.telvitix.dps.penclient.android.model.PenClientSettings;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PenServerConnection {

	private final static String DPS_PEN_CLIENT_ANDROID = "DPS PenClient Android";
	
	/**
	 * Multipart delimiter, declared in the Content-type header and written after PREFIX around the
	 * single part; the file bytes are written raw, so they must not contain it.
	 */
	private final static String BOUNDARY = "--------------------12e48534872";
	private static final String PREFIX = "--";
	private static final String NEW_LINE = "\r\n";

	public static void pgcFileUpload(Context context, File pgcFile,
			String serverURL) throws Exception {

		NetProxySettingsDefault proxySettings = PenClientSettings.INSTANCE
				.getProxySettings();

		URL url = new URL(serverURL);
		String contentDisposition = "Content-Disposition: form-data; name=\"pgc\"; filename=\""
				+ pgcFile.getName() + "\"";
		HttpURLConnection conn;
		// A proxy is used only when it is enabled with a non-empty host and a non-null port; a
		// partly filled setting falls back to a direct connection instead of failing.
		if (proxySettings != null && proxySettings.isEnableProxy()
				&& !StringUtils.isEmpty(proxySettings.getProxyHost())
				&& proxySettings.getProxyPort() != null) {
			TCCLog.debugMsg("Using connection with proxy");
			conn = (HttpURLConnection) url.openConnection(proxySettings
					.getProxy());
		} else {
			TCCLog.debugMsg("Using connection without proxy");
			conn = (HttpURLConnection) url.openConnection();
		}

		// Output must be enabled before getOutputStream is called; caching is off so each upload
		// goes to the server.
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setUseCaches(false);

		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-type",
				"multipart/form-data; boundary=" + BOUNDARY);
		conn.setRequestProperty("Router-Agent", DPS_PEN_CLIENT_ANDROID);
		// These headers send the user name, the language code, the manifest version name and the
		// device ID along with the file.
		conn.setRequestProperty("TCC-Username",
				UserUtils.getUsername(context));
		conn.setRequestProperty("lang",
				UserUtils.getUserLanguage().getLanguage());
		conn.setRequestProperty("Router-Agent-Version",
				AndriodAppUtils.getVersionNameFromManifest(context));
		conn.setRequestProperty("TCC-ClientUUID",
				AndriodAppUtils.getUniqueDeviceID(context));

		conn.setRequestProperty("Connection", "keep-alive");
		conn.setRequestProperty("Cache-Control", "no-cache");
		conn.setRequestProperty("Pragma", "no-cache");
		conn.setRequestProperty("Accept",
				"text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2");

		// Body layout: "--" + BOUNDARY, the part headers, an empty line, the file bytes, then CRLF
		// and the closing "--" + BOUNDARY + "--"; writeBytes keeps only the low byte of each char.
		DataOutputStream request = new DataOutputStream(conn.getOutputStream());
		request.writeBytes(PREFIX);
		request.writeBytes(BOUNDARY);
		request.writeBytes(NEW_LINE);
		request.writeBytes(contentDisposition);
		request.writeBytes(NEW_LINE);
		request.writeBytes("Content-Type: application/octet-stream");
		request.writeBytes(NEW_LINE);
		request.writeBytes(NEW_LINE);
		byte[] data = FileUtils.readFile(pgcFile);
		request.write(data, 0, data.length);
		request.writeBytes(NEW_LINE);
		request.writeBytes(PREFIX);
		request.writeBytes(BOUNDARY);
		request.writeBytes(PREFIX);
		request.flush();
		request.close();

		// Asking for the status sends the request and waits for the reply, so the request stream
		// must already be closed.
		int responseCode = conn.getResponseCode();

		final String folderDirRoot = Environment.getExternalStorageDirectory()
				+ File.separator + FolderDirectorys.FOLDER_PATH;

		TCCLog.debugMsg("folderDirRoot %1$s", folderDirRoot);

		// The reply is gathered in memory in 1024-byte chunks until read returns -1.
		InputStream is = conn.getInputStream();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] byteBufferResponseParts = new byte[1024];
		int bytesRead;
		while ((bytesRead = is.read(byteBufferResponseParts)) != -1) {
			baos.write(byteBufferResponseParts, 0, bytesRead);
		}
		byte[] bytesReceived = baos.toByteArray();
		baos.close();
		is.close();

		String response = new String(bytesReceived);

		// Any status other than 200 that reaches here becomes a temporary exception carrying the
		// code, never a permanent one.
		if (responseCode != HttpURLConnection.HTTP_OK) {
			throw new PenServerConnectionTemporaryException(
					"DPS ResponseCode is not 200 it's: "
							+ responseCode);
		}

		// A successful response is <DPSServerResponse successful="true"/>

		if (response
				.contains("<DPSServerResponse successful=\"false\">")) {

			// The closing message and root tags are cut from what trimTillEnd returns, and the
			// remaining text becomes the exception message.
			final String messageXML = StringTrimUtils.trimTillEnd(response,
					"</stacktrace></error><message>");
			final String messageString = messageXML.replace(
					"</message></DPSServerResponse>", "");
			// A failure reply with the TEMPORARY severity, or with none, counts as temporary.
			if (response.contains("<error severity=\"PERMANENT\">")) {
				throw new PenServerConnectionPermanentException(
						messageString);
			} else {
				throw new PenServerConnectionTemporaryException(messageString);
			}
		} else if (response
				.contains("<DPSServerResponse successful=\"true\"/>")) {
			// Done;
		} else {
			// A 200 reply with neither marker, for example an empty body, is also treated as
			// temporary.
			throw new PenServerConnectionTemporaryException(
					"DPS response without success marker");
		}
	}
	
}
