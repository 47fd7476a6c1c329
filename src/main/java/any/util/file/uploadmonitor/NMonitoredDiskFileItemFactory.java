/*
 * Each item created here writes through a wrapping stream, so progress is reported for every part.
 * All items of one factory share the single listener, so events from several parts arrive on the
 * same object one part after another.
 */
package any.util.file.uploadmonitor;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;

/**
 * A DiskFileItemFactory whose items report their writes to an NOutputStreamListener: start when a
 * part begins, bytesRead per write, error on an IOException and done on close.
 */
public class NMonitoredDiskFileItemFactory extends DiskFileItemFactory {

    private final NOutputStreamListener listener;

    public NMonitoredDiskFileItemFactory(NOutputStreamListener listener) {
        this.listener = listener;
    }

    public FileItem createItem(String fieldName, String contentType, boolean isFormField, String fileName) {
        // The anonymous subclass is the hook: overriding getOutputStream wraps the stream the item
        // writes to and keeps the factory's size threshold and repository.
        DiskFileItem item = new DiskFileItem(fieldName, contentType, isFormField, fileName, getSizeThreshold(), getRepository()) {
            private static final long serialVersionUID = 1L;

            public OutputStream getOutputStream() throws IOException {
                return new MonitoredOutputStream(super.getOutputStream());
            }
        };
        // The item is built here directly, so the factory's default charset is copied onto it.
        item.setDefaultCharset(getDefaultCharset());
        return item;
    }

    private class MonitoredOutputStream extends FilterOutputStream {

        MonitoredOutputStream(OutputStream out) {
            super(out);
            // start fires whenever a wrapper is built, that is, on each getOutputStream call.
            listener.start();
        }

        public void write(byte[] b, int off, int len) throws IOException {
            try {
                out.write(b, off, len);
            } catch (IOException e) {
                listener.error(e.getMessage());
                throw e;
            }
            // Reported only after a successful write, with this call's count, e.g. 4096 for one
            // full chunk.
            listener.bytesRead(len);
        }

        public void write(int b) throws IOException {
            // Without this, FilterOutputStream would pass a single byte straight to out and the
            // listener would never count it.
            write(new byte[] { (byte) b }, 0, 1);
        }

        public void close() throws IOException {
            try {
                super.close();
            } catch (IOException e) {
                listener.error(e.getMessage());
                throw e;
            }
            // done follows only a clean close; a failed close reports error instead.
            listener.done();
        }
    }
}
