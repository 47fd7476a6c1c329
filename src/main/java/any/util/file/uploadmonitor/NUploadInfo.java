/*
 * Holds one progress snapshot of an upload and renders it as JSON. The constructor delegates to
 * refresh, so the listener can keep a single instance in the session and overwrite its fields in
 * place.
 */
package any.util.file.uploadmonitor;

public class NUploadInfo {

    private int fileIndex = 0;
    private long totalSize = 0;
    private long totalRead = 0;
    private long elapsedTime = 0;
    private String status ="done";

    public NUploadInfo(int fileIndex, long totalSize, long totalRead, long elapsedTime, String status) {
        refresh(fileIndex, totalSize, totalRead, elapsedTime, status);
    }

    public void refresh(int fileIndex, long totalSize, long totalRead, long elapsedTime, String status) {
        this.fileIndex  = fileIndex;
        this.totalSize  = totalSize;
        this.totalRead  = totalRead;
        this.elapsedTime= elapsedTime;
        this.status=status;
    }

    public int getFileIndex() {
        return fileIndex;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getTotalRead() {
        return totalRead;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Numbers are written bare and only status is quoted, e.g.
     * {"fileIndex":0,"totalSize":2048,"totalRead":512,"elapsedTime":3,"status":"progress"}.
     */
    public String getJSON() {

        StringBuffer sb = new StringBuffer();

        sb.append("{\"fileIndex\":" + fileIndex);
        sb.append(",\"totalSize\":" + totalSize);
        sb.append(",\"totalRead\":" + totalRead);
        sb.append(",\"elapsedTime\":" + elapsedTime);
        sb.append(",\"status\":" + "\"" + status + "\"");
        sb.append("}");

        return sb.toString();
    }

}
