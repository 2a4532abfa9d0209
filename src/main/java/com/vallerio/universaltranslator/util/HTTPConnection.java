package com.vallerio.universaltranslator.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class HTTPConnection {

	/**
	 * Uploads a file as a multipart/form-data POST
	 * @param serverURL the URL
	 * @param contentType the content type of the file
	 * @param fileName the file name given to the server
	 * @param filePath the path of the file
	 * @return true when the server answers 200
	 * @throws IOException
	 */
	public boolean uploadFile(String serverURL, String contentType, String fileName, String filePath) throws IOException {
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection connection = (HttpURLConnection) new URL(serverURL).openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = connection.getOutputStream();
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"uploadedfile\"; filename=\""
					+ fileName + "\"\r\nContent-Type: " + contentType + "\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(filePath);
			try {
				StreamCopier.copy(in, out);
			} finally {
				in.close();
			}
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
		}
		finally {
			connection.disconnect();
		}
	}
}
