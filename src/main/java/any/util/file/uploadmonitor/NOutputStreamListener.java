/*
 * Progress callbacks that an upload reports as it starts, reads, fails or finishes.
 */
package any.util.file.uploadmonitor;

public interface NOutputStreamListener {
    public void start();
    public void bytesRead(int bytesRead);
    public void error(String message);
    public void done();
}
