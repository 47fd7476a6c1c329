/*
 * Parses a multipart servlet request with Commons FileUpload into form-field rows in an NMultiData
 * and a list of NFileUploadInfo, one per file part with a non-empty name. The one-argument
 * constructor runs createData, which keeps file parts only as FileItems. The policy constructor
 * runs uploadFile, which reads the policy's repository, size limits and extension lists, then
 * writes each file under the policy's upload path. Both handle form fields before files. For a
 * request that is not multipart, paramData and fileList stay null.
 */
package any.util.file;

import any.core.config.NConfig;
import any.core.dataset.NMultiData;
import any.core.exception.NBizException;
import any.core.exception.NSysException;
import any.util.etc.NStringBuffer;
import any.util.file.uploadmonitor.NMonitoredDiskFileItemFactory;
import any.util.file.uploadmonitor.NUploadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.servlet.ServletRequestContext;

/**
 * NFileUpload manager class for HttpServletRequest related work.
 * 
 */
public class NFileUpload {
  private final HttpServletRequest req;
  private NMultiData paramData;
  private ArrayList fileList;
  /**
   * Passed to every NFileConfig lookup, so it selects the repository, limits, extension lists,
   * folders and file-name format.
   */
  public final String policy;

  /**
   * Construct method for NFileUpload
   * @param req request object from your web application
   */
  public NFileUpload(HttpServletRequest req) throws Exception {
    this.req = req;
    this.policy = null;
    createData();
  }
  /**
   * Construct method for NFileUpload
   * @param req request object from your web application
   * @param policy upload policy name, "default" when null or empty
   */
  public NFileUpload(HttpServletRequest req, String policy) throws Exception {
    this.req = req;
    this.policy = policy == null || policy.equals("") ? "default" : policy;
    uploadFile();
  }
  /**
   * Check if this request has multiple part data 
   * @return isMultiPart 
   */
  public boolean isMultipart() {
    return ServletFileUpload.isMultipartContent(new ServletRequestContext(req));
  }
  /**
   * get uploaded parameter data not file
   * @return parameter data in data set
   */
  public NMultiData getParamData() {
    return paramData;
  }
  /**
   * get uploaded file list
   * @return uploaded file list
   */
  public ArrayList getFileList() {
    return fileList;
  }
  /**
   * delete all uploaded file above job request
   */
  public void deleteUploadedFile() {
    // Each file's path is rebuilt from the uploadedPath and uploadedName that were set when it was
    // written.
    if (fileList == null) return;
    for (int i = 0; i < fileList.size(); i++) {
      NFileUtil.deleteFile(((NFileUploadInfo)fileList.get(i)).getUploadedFullPath());
    }
  }
  /**
   * get string representation of FileUpload object
   * @return string representation of FileUpload object
   */
  public synchronized String toString() {
    NStringBuffer sb = new NStringBuffer();
    sb.appendln("NMultipartRequestData={");
    sb.appendln(paramData.toString());
    sb.appendln(fileList.toString());
    sb.append("}");
    return sb.toString();
  }  
  /**
   * create data from HttpServletRequest
   */
  private void createData() throws Exception {
    // A plain request is not parsed, so the getters return null afterwards.
    if (!isMultipart()) return;
    paramData = new NMultiData();
    fileList = new ArrayList();
    DiskFileItemFactory factory = new NMonitoredDiskFileItemFactory(new NUploadListener(req));    
    ServletFileUpload upload = new ServletFileUpload(factory);
    upload.setHeaderEncoding(NConfig.getCharsetName());
    List fileItems = getFileItemList(upload);
    // With no repository here, file parts are listed with their FileItem but nothing is written to
    // disk.
    for (int i = 0, itemCount = fileItems.size(); i < itemCount; i++) {
      FileItem fileItem = (FileItem)fileItems.get(i);
      // Process a regular form field
      if (fileItem.isFormField()) processFormField(fileItem);
    }
    // Process the upload file
    for (int i = 0, uploadCount = fileItems.size(); i < uploadCount; i++) {
      FileItem fileItem = (FileItem)fileItems.get(i);
      if (!fileItem.isFormField()) processUploadedFile(fileItem, null);
    }
  }
  private void uploadFile() throws Exception {
    if (!isMultipart()) return;
    paramData = new NMultiData();
    fileList = new ArrayList();
    String repositoryPath = NFileConfig.getRepositoryPath(policy);
    File repository = new File(repositoryPath);
    // Failing before parseRequest means none of the request body is read when the repository is
    // not a directory.
    if (!repository.isDirectory()) throw new NSysException("Repository Path \""+repositoryPath+"\" is not avail!");
    String maxMemorySize = NFileConfig.getConfig(policy, "max-memory-size");
    String maxRequestSize = NFileConfig.getConfig(policy, "max-request-size");
    // Empty settings fall back to 4096 bytes kept in memory per item and a 4194304-byte (4 MiB)
    // cap on the whole request; a non-numeric setting makes the parse calls below throw
    // NumberFormatException.
    if (maxMemorySize.equals("")) maxMemorySize = "4096";
    if (maxRequestSize.equals("")) maxRequestSize = "4194304";
    DiskFileItemFactory factory = new NMonitoredDiskFileItemFactory(new NUploadListener(req));    
    factory.setSizeThreshold(Integer.parseInt(maxMemorySize, 10));
    factory.setRepository(repository);
    ServletFileUpload upload = new ServletFileUpload(factory);
    upload.setHeaderEncoding(NConfig.getCharsetName());
    upload.setSizeMax(Long.parseLong(maxRequestSize, 10));
    List fileItems = getFileItemList(upload);
    // Extension rules are checked on all parts before anything is written, so a rejected request
    // leaves no files behind.
    checkFileItemList(fileItems);
    // Process the uploaded items
    for (int i = 0, itemCount = fileItems.size(); i < itemCount; i++) {
      FileItem fileItem = (FileItem)fileItems.get(i);
      // Process a regular form field
      if (fileItem.isFormField()) processFormField(fileItem);      
    }
    // Process the upload file
    for (int i = 0, uploadCount = fileItems.size(); i < uploadCount; i++) {
      FileItem fileItem = (FileItem)fileItems.get(i);
      try {
        if (!fileItem.isFormField()) processUploadedFile(fileItem, repositoryPath);
      } catch (Exception e) {
        // The constructor fails, so the caller has no object to delete the files already written.
        deleteUploadedFile();
        throw e;
      }
    }
  }
  private List getFileItemList(ServletFileUpload upload) throws Exception {
    // Copies the parsed items into an ArrayList so the callers can index them in two passes.
    List fileItems = new ArrayList();
    for (Iterator iter = upload.parseRequest(req).iterator(); iter.hasNext(); ) {
      fileItems.add(iter.next());
    }
    return fileItems;
  }
  private void checkFileItemList(List fileItems) throws Exception {
    // Process include extension check
    String includeExtensions = NFileConfig.getConfig(policy, "include-extensions");
    String excludeExtensions = NFileConfig.getConfig(policy, "exclude-extensions");
    // Include rule: any file part whose extension is not listed fails the whole request; form
    // fields and empty file inputs return -1 and pass.
    if (!includeExtensions.equals("")) {
      for (int i = 0, itemCount = fileItems.size(); i < itemCount; i++) {
        if (checkExtension((FileItem)fileItems.get(i), includeExtensions) == 0) {
          throw new NBizException("Upload file is avail only follow extensions.\n\n" + includeExtensions);
        }
      }
    }
    // Process exclude extensions check
    if (!excludeExtensions.equals("")) {
      // Exclude rule: one file part whose extension is listed is enough to fail the request.
      for (int i = 0, itemCount = fileItems.size(); i < itemCount; i++) {
        if (checkExtension((FileItem)fileItems.get(i), excludeExtensions) == 1) {
          throw new NBizException("Upload file is not avail follow extensions.\n\n" + excludeExtensions);
        }
      }
    }
  }
  // if checkString has extension : 1, else have not : 0, not applicable : -1
  private short checkExtension(FileItem fileItem, String checkString) {
    if (checkString.equals("")) return -1;
    // if not file
    if (fileItem.isFormField()) return -1;
    // if not uploaded file
    if (fileItem.getName().equals("")) return -1;
    // Process the input file
    String fileExtension = NFileUtil.getExtension(fileItem.getName());
    // For "jpg, png" the entries become "JPG" and " PNG"; each is trimmed and compared ignoring
    // case, so an extension of png in any case counts as listed.
    String[] checkStrings = checkString.toUpperCase().split(",");
    for (int i = 0, stringCount = checkStrings.length; i < stringCount; i++) {
      if (checkStrings[i].trim().equalsIgnoreCase(fileExtension)) {
        return 1;
      }
    }
    return 0;
  }
  // Process a regular form field
  private void processFormField(FileItem fileItem) throws Exception {
    String name = fileItem.getFieldName();
    String value = fileItem.getString(NConfig.getCharsetName());
    // Fields fill the last row until a name repeats, which starts a new row: a=1, b=2, a=3 give
    // row 0 {a:1, b:2} and row 1 {a:3}. On the first field the row is -1, so a row is added.
    int row = paramData.getRowSize() - 1;
    if (row == -1 || paramData.getSingleData(row).getKeyIndex(name) != -1) row = paramData.addRow();
    paramData.setString(row, name, value);
  }
  // Process the uploaded file
  private void processUploadedFile(FileItem fileItem, String repositoryPath) throws Exception {
    // A file input left empty arrives with an empty name and is skipped, so it adds nothing to
    // fileList.
    if (fileItem.getName().equals("")) return;
    NFileUploadInfo fileInfo = new NFileUploadInfo();
    fileInfo.setPolicy(policy);
    fileInfo.setFileItem(fileItem);
    fileInfo.setSize(fileItem.getSize());
    fileInfo.setOriginalPath(fileItem.getName());
    fileInfo.setOriginalName(NFileUtil.getFileName(fileItem.getName()));
    // repositoryPath is null only when called from createData; the info then keeps the FileItem
    // but has no uploaded path or name.
    if (repositoryPath != null) {    
      fileInfo.setUploadedSubPath(NFileConfig.getConfig(policy, "sub-path"));
      fileInfo.setUploadedMonthFolder(NFileConfig.getMonthFolder(policy));
      fileInfo.setUploadedPath(NFileConfig.getUploadPath(policy, fileInfo.getUploadedMonthFolder()));
      File file = getUploadFile(fileInfo.getUploadedPath(), fileInfo.getOriginalName());
      fileItem.write( file );
      fileInfo.setUploadedName(file.getName());
    }
    fileList.add(fileInfo);
  }
  private File getUploadFile(String path, String name) throws Exception {
    String fileName = NFileConfig.getFormatFileName(policy, name, paramData);
    File file = new File(path + "/" + fileName);
    // The dot stays in extension so numbered names keep it: if a.txt exists, a(1).txt, a(2).txt
    // and so on are tried until one is free; a name without a dot gets the number at its end.
    int lastDot = fileName.lastIndexOf(".");
    String extension = lastDot == -1 ? "" : fileName.substring(lastDot);
    String prefix = lastDot == -1 ? fileName : fileName.substring(0, lastDot);
    int i = 1;
    while(file.exists()){
      file = new File(path + "/" + prefix + "("+Integer.toString(i++)+")" + extension);
    }
    checkUploadPath(path, file);
    return file;
  }
  private static void checkUploadPath(String path, File file) throws Exception {
    // Canonical paths resolve ".." segments, so a formatted name that leads outside path is
    // rejected. The trailing separator keeps a sibling such as /up/dir2 from passing as inside
    // /up/dir.
    String base = new File(path).getCanonicalPath();
    if (!base.endsWith(File.separator)) base += File.separator;
    if (!file.getCanonicalPath().startsWith(base)) {
      throw new NBizException("Upload file name \"" + file.getName() + "\" is not avail!");
    }
  }
}
