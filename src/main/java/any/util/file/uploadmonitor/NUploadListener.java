/*
 * Follows one request's upload and mirrors its progress into the HTTP session. Every callback
 * updates the running counters, then updateUploadInfo either creates the session's NUploadInfo or
 * refreshes the one already there.
 */
package any.util.file.uploadmonitor;

import javax.servlet.http.HttpServletRequest;

public class NUploadListener implements NOutputStreamListener {

    private final HttpServletRequest req;

    private long startTime = 0;
    private int totalSize = 0;
    private int totalRead = 0;
    /**
     * Starts at -1 so the first start() yields index 0.
     */
    private int fileIndex = -1;

    public NUploadListener(HttpServletRequest req) {
        this.req = req;
        this.startTime = System.currentTimeMillis();
        // This is the whole request body length, covering every file and form part, or -1 when the
        // container does not know it.
        this.totalSize = req.getContentLength();
    }

    public void start() {
        fileIndex++;
        updateUploadInfo("start");
    }

    // this method is called every time progress of file upload is updated.
    public void bytesRead(int bytesRead) {
        // Negative counts are treated as zero.
        totalRead += Math.max(bytesRead, 0);
        updateUploadInfo("progress");
    }

    public void error(String message) {
        updateUploadInfo("error");
    }

    public void done() {
        updateUploadInfo("done");
    }

    private void updateUploadInfo(String status) {

        // Whole seconds, truncated: 2999 ms gives 2.
        long elapsedTime = (System.currentTimeMillis() - startTime) / 1000;

        NUploadInfo uploadInfo = (NUploadInfo) req.getSession().getAttribute("ANYWORKS.CORE.SESSION.UPLOAD_INFO");

        if (uploadInfo == null) {
            req.getSession().setAttribute("ANYWORKS.CORE.SESSION.UPLOAD_INFO", new NUploadInfo(fileIndex, totalSize, totalRead, elapsedTime, status));
        } else {
            uploadInfo.refresh(fileIndex, totalSize, totalRead, elapsedTime, status);
        }

    }
}
