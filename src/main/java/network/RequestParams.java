/*
 * Collects what a request needs: the url, the text fields and the files, plus the class the answer
 * is parsed into and a queue limit. Both maps are LinkedHashMaps, so fields keep their insertion
 * order. A repeated key replaces the earlier value but keeps its first position. getParams and
 * getFiles hand out the maps themselves, so callers such as UploadRequest can add to them.
 */
package network;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request to the server: its url, text fields, files to upload and the class its answer is read into.
 */
public class RequestParams {
	private String url;
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final Map<String, File> files = new LinkedHashMap<String, File>();
	private Class<?> resultClass;
	private int queueLimit;

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUrl(String base, String path) {
		// Joins the two strings with no separator, so base and path must already fit together.
		this.url = base + path;
	}

	public String getUrl() {
		return url;
	}

	public void put(String key, String value) {
		params.put(key, value);
	}

	public void put(String key, File file) {
		files.put(key, file);
	}

	public void addFile(String key, File file) {
		files.put(key, file);
	}

	public Map<String, String> getParams() {
		return params;
	}

	public Map<String, File> getFiles() {
		return files;
	}

	public void setResultClass(Class<?> resultClass) {
		this.resultClass = resultClass;
	}

	public Class<?> getResultClass() {
		return resultClass;
	}

	public void setQueueLimit(int queueLimit) {
		this.queueLimit = queueLimit;
	}

	public int getQueueLimit() {
		return queueLimit;
	}
}
