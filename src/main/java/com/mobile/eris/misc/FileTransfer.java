/*
 * Posts one local file to the server as a multipart form and returns the parsed JSON reply. The
 * constructor only stores the uploader, the file and the ids. transferFile builds the address from
 * them and sends the session cookie. It then streams the file in 1024-byte chunks while reporting
 * percent progress to the UploadExecutor, and reads the whole reply. A failure while sending
 * disconnects and rethrows.
 */
package com.mobile.eris.misc;

import android.webkit.MimeTypeMap;

import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.common.UserData;
import com.mobile.eris.remote.UploadExecutor;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads one file of the old upload path (UploadExecutor) to the server's file upload address,
 * /fileUpload/<profileId>/<upload type>/<user id>?msgId=<msgId>, as a multipart form, the same
 * form the rest of the program sends. Progress goes to the upload's dialog in percent.
 */
public class FileTransfer {

	static final String BOUNDARY = "*****";

	UploadExecutor uploadExecutor;
	MainActivity mainActivity;
	File file;
	String uploadType;
	String msgId;
	String ownerId;

	public FileTransfer(UploadExecutor uploadExecutor, MainActivity mainActivity, String fileName, String uploadType, String msgId, String ownerId) {
		this.uploadExecutor = uploadExecutor;
		this.mainActivity = mainActivity;
		this.file = new File(fileName);
		this.uploadType = uploadType;
		this.msgId = msgId;
		this.ownerId = ownerId;
	}

	/**
	 * 0 when the file is missing.
	 */
	public long getFileSize() {
		return file.isFile() ? file.length() : 0;
	}

	/**
	 * Sends the file and returns the server's JSON reply, or null when the reply is empty.
	 */
	public JSONObject transferFile(String profileId) throws Exception {
		// The owner id is used when set; otherwise the logged-in user's id, or "" when nobody is
		// logged in.
		String userId = !StringUtil.isEmpty(ownerId) ? ownerId
				: UserData.getInstance().getUser() != null ? String.valueOf(UserData.getInstance().getUser().getId()) : "";
		// Example: profileId 5, uploadType photo, userId 12 and msgId null give
		// <base>/fileUpload/5/photo/12?msgId=.
		String url = CommonUtil.getBaseUrl() + "/fileUpload/" + profileId + "/" + uploadType + "/" + userId
				+ "?msgId=" + (msgId == null ? "" : msgId);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Cookie", "JSESSIONID=" + UserData.getInstance().getSessionId());
		conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
		// The MIME type found from the file's extension becomes the form field's name; with no
		// known type, the string concatenation writes null.
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));

		long size = getFileSize(), sent = 0;
		byte[] buffer = new byte[1024];
		try (DataOutputStream out = new DataOutputStream(conn.getOutputStream())) {
			out.writeBytes("--" + BOUNDARY + "\r\n");
			out.writeBytes("Content-Disposition: form-data;name=\"" + mimeType + "\";filename=\"" + file.getName() + "\"\r\n\r\n");
			try (InputStream in = new FileInputStream(file)) {
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
					sent += n;
					// Percent of bytes sent so far: a 4096-byte file reports 25, 50, 75 and 100
					// across its four chunks.
					uploadExecutor.onProgressUpdate((int) (sent * 100 / size));
				}
			}
			out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
			out.close();
		} catch (Exception e) {
			// The connection is dropped before the error goes up, so no half-sent request stays
			// open.
			conn.disconnect();
			throw e;
		}

		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		try (InputStream in = conn.getInputStream()) {
			for (int n; (n = in.read(buffer)) > 0; ) {
				reply.write(buffer, 0, n);
			}
		}
		String text = reply.toString("UTF-8").trim();
		// A non-empty reply must be a JSON object: other JSON fails the cast, and malformed text
		// makes JSONTokener throw.
		return text.isEmpty() ? null : (JSONObject) new JSONTokener(text).nextValue();
	}
}
