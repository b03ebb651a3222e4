/*
 * Mutable id and path pair that can cross a Parcel through ParcelableBean. CREATOR rebuilds it by
 * reading the serialized object back.
 */
package com.talrolio.data;

public class UploadedFileModel extends ParcelableBean {
	private static final long serialVersionUID = 1L;
	String id;
	String path;
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getPath() { return path; }
	public void setPath(String path) { this.path = path; }
	public static final Creator<UploadedFileModel> CREATOR = creator(UploadedFileModel.class);
}
