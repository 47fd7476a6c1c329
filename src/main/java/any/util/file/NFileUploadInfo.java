/*
 * Holds what is known about one uploaded file part: its policy, the FileItem, its size, the
 * client's path and name, and, once written, where it was stored. NFileUpload fills it in
 * processUploadedFile, and deleteUploadedFile reads the full path back to remove the file.
 */
package any.util.file;

import org.apache.commons.fileupload.FileItem;

/**
 * File upload item.
 * 
 */
public class NFileUploadInfo {  
  private String policy;  
  private FileItem fileItem;
  /**
   * Stays -1 until setSize is called.
   */
  private long size = -1;
  private String originalPath;
  private String originalName;
  private String uploadedSubPath;
  private String uploadedMonthFolder;
  private String uploadedPath;
  private String uploadedName;
  private String extension;
  public NFileUploadInfo() { }
  public String getPolicy() {
    return policy;
  }
  public void setPolicy(String policy) {
    this.policy = policy;
  }
  public void setFileItem(FileItem fileItem) {
    this.fileItem = fileItem;
  }
  public FileItem getFileItem() {
    return fileItem;
  }
  public long getSize() {
    return size;
  }
  public void setSize(long size) {
    this.size = size;
  } 
  public String getOriginalPath() {
    return originalPath;
  }
  public void setOriginalPath(String originalPath) {
    this.originalPath = originalPath;
  }
  public String getOriginalName() {
    return originalName;
  }
  public void setOriginalName(String originalName) {
    this.originalName = originalName;
    // Also derives extension, the text after the last dot without the dot: "report.tar.gz" gives
    // "gz" and "README" gives "".
    this.extension = originalName.lastIndexOf(".") == -1
      ? "" : originalName.substring(originalName.lastIndexOf(".")+1);
  }
  public String getUploadedSubPath() {
    return uploadedSubPath;
  }
  public void setUploadedSubPath(String uploadedSubPath) {
    this.uploadedSubPath = uploadedSubPath;
  }
  public String getUploadedMonthFolder() {
    return uploadedMonthFolder;
  }
  public void setUploadedMonthFolder(String uploadedMonthFolder) {
    this.uploadedMonthFolder = uploadedMonthFolder;
  }
  public String getUploadedPath() {
    return uploadedPath;
  }  
  public void setUploadedPath(String uploadedPath) {
    this.uploadedPath = uploadedPath;
  }
  public String getUploadedName() {
    return uploadedName;
  }
  public void setUploadedName(String uploadedName) {
    this.uploadedName = uploadedName;
  }
  public String getUploadedFullPath() {
    // Joins the two parts with "/" whatever the platform separator is.
    return uploadedPath + "/" + uploadedName;
  }
  public String getExtension() {
    // Returns an empty string rather than null when setOriginalName was never called.
    return extension == null ? "" : extension;
  }
}
