/*
 * Collects text and file form fields in insertion order and serializes them into one in-memory
 * multipart/form-data body. Text parts are written first, then file parts. Each part opens with
 * the same random boundary, and a final boundary line closes the body. Whole files are read into
 * memory, so the body's size is the sum of the file sizes plus headers.
 */
package cn.com.dordevel.util.http;

import cn.com.dordevel.exception.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

/**
 * multipart/form-data 请求参数（文本与文件）
 */
public class MultipartRequestParams {

	private static final String CRLF = "\r\n";

	/**
	 * LinkedHashMap keeps parts in the order their keys were first added; putting an existing key
	 * again replaces its value without moving it.
	 */
	private final Map<String, String> stringParams = new LinkedHashMap<String, String>();

	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	/** 文本参数，同名覆盖；值为null时忽略 */
	public void put(String key, String value) {
		if (key != null && value != null) {
			stringParams.put(key, value);
		}
	}

	/** 文件参数，同名覆盖；文件为null时忽略 */
	public void put(String key, File file) {
		if (key != null && file != null) {
			fileParams.put(key, file);
		}
	}

	/**
	 * 组装multipart实体，Content-Type带boundary；读不到的文件记日志后跳过
	 */
	public HttpEntity getEntity() {
		// A UUID with its dashes removed makes the boundary unlikely to occur inside the content.
		String boundary = "----dordevel" + UUID.randomUUID().toString().replace("-", "");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			for (Map.Entry<String, String> entry : stringParams.entrySet()) {
				// Keys and values are written into the part verbatim, so keys must not contain
				// quotes or line breaks.
				writeText(out, "--" + boundary + CRLF
						+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + CRLF
						+ "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF
						+ entry.getValue() + CRLF);
			}
			for (Map.Entry<String, File> entry : fileParams.entrySet()) {
				File file = entry.getValue();
				byte[] data;
				try {
					data = readFile(file);
				} catch (IOException e) {
					FileUtil.saveLog("MultipartRequestParams|read file fail:" + file.getPath());
					// An unreadable file is left out of the body while the other fields are still
					// written, so that field is simply absent.
					continue;
				}
				// Guesses the MIME type from the file extension, so photo.jpg gives image/jpeg.
				// Unknown extensions fall back to application/octet-stream.
				String mime = URLConnection.guessContentTypeFromName(file.getName());
				if (mime == null) {
					mime = "application/octet-stream";
				}
				writeText(out, "--" + boundary + CRLF
						+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
						+ file.getName() + "\"" + CRLF
						+ "Content-Type: " + mime + CRLF + CRLF);
				out.write(data);
				writeText(out, CRLF);
			}
			// The closing delimiter is the boundary followed by two dashes.
			writeText(out, "--" + boundary + "--" + CRLF);
		} catch (IOException e) {
			// ByteArrayOutputStream 不会抛出
		}
		ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
		entity.setContentType("multipart/form-data; boundary=" + boundary);
		return entity;
	}

	private static void writeText(ByteArrayOutputStream out, String text) throws IOException {
		// All headers and text values are encoded as UTF-8.
		out.write(text.getBytes("UTF-8"));
	}

	private static byte[] readFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Reads in 4 KB chunks until end of stream; the stream is closed even if a read fails.
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				baos.write(buffer, 0, n);
			}
			return baos.toByteArray();
		} finally {
			in.close();
		}
	}
}
