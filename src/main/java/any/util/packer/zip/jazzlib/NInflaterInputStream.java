package any.util.packer.zip.jazzlib;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * このクラスはInflaterのオブジェクトを拡張してバッファします。
 */
public class NInflaterInputStream extends FilterInputStream
{
	// 圧縮解除に用いる NInflater
	protected NInflater inf;

	// 内部バッファ
	protected byte[] buf;

	// 最後に読み込んだバイト数
	protected int len;

	/**
	 * Reused by read() so single-byte reads allocate nothing.
	 */
	private final byte[] onebytebuffer = new byte[1];

	/**
	 * 入力ストリームを元にして新しい NInflaterInputStreamを作成します。
	 * NInflaterは新しく生成され、バッファのサイズは 4Kバイトの規定値が用いられます。
	 * @param in 元となる入力ストリーム
	 * @exception NullPointerException もし in が nullならば、この例外が発生します。
	 */
	public NInflaterInputStream(InputStream in) {
		this(in, new NInflater(), 4096);
	}

	/**
	 * NInflaterオブジェクトと入力ストリームを元にして新しい NInflaterInputStreamを作成します。
	 * バッファのサイズは 4Kバイトの規定値が用いられます。
	 * @param in 元となる入力ストリーム
	 * @param inf 圧縮を解除する NInflaterのオブジェクトです。
	 * @exception NullPointerException もし in または inf が nullならば、この例外が発生します。
	 */
	public NInflaterInputStream(InputStream in, NInflater inf) {
		this(in, inf, 4096);
	}

	/**
	 * 元となる NInflaterオブジェクトと元となる入力ストリームを元にして新しい NInflaterInputStreamを作成します。
	 * @param in 元となる入力ストリーム
	 * @param inf 圧縮解除のための NInflaterのオブジェクト
	 * @param size バッファのサイズ
	 * @exception IllegalArgumentException もし size &lt; 0 ならば発生します。
	 */
	public NInflaterInputStream(InputStream in, NInflater inf, int size) {
		super(in);
		this.len = 0;

		// Checked after super(in) because the super call must come first.
		if (in == null) {
			throw new NullPointerException("in may not be null");
		}
		if (inf == null) {
			throw new NullPointerException("inf may not be null");
		}
		if (size < 0) {
			throw new IllegalArgumentException("size may not be negative");
		}
		this.inf = inf;
		this.buf = new byte[size];
	}

	/**
	 * 圧縮解除が終了していれば 0、そうでなければ 1を返します。
	 * @see java.io.InputStream#available()
	 */
	public int available() throws IOException {
		// This is a 0/1 flag, not a byte count.
		return this.inf.finished() ? 0 : 1;
	}

	public synchronized void close() throws IOException {
		if (this.in != null) this.in.close();
		// Clearing in makes a later fill() report the stream as closed.
		this.in = null;
	}

	/**
	 * バッファにデータを補充します。
	 * @throws IOException 例外
	 */
	protected void fill() throws IOException {
		if (this.in == null) {
			throw new NZipException("InflaterInputStream is closed");
		}

		this.len = this.in.read(this.buf, 0, this.buf.length);
		// Input ending before the inflater finishes is a format error, not EOF.
		if (this.len < 0) {
			throw new NZipException("Deflated stream ends early.");
		}
		this.inf.setInput(this.buf, 0, this.len);
	}

	public int read() throws IOException {
		int nread = read(this.onebytebuffer, 0, 1);
		// The mask keeps byte 0xFF from being returned as -1.
		return nread > 0 ? this.onebytebuffer[0] & 0xff : -1;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) return 0;

		while (true) {
			int count;
			try {
				count = this.inf.inflate(b, off, len);
			} catch (NDataFormatException dfe) {
				throw new NZipException(dfe.getMessage());
			}

			if (count > 0) {
				return count;
			}
			// Either a needed dictionary or a finished inflater ends reading with -1.
			if (this.inf.needsDictionary() | this.inf.finished()) {
				return -1;
			}
			if (this.inf.needsInput()) {
				fill();
			} else {
				// Zero output while needing neither input nor a dictionary is an unexpected state.
				throw new InternalError("Don't know what to do");
			}
		}
	}

	public long skip(long n) throws IOException {
		if (n < 0) {
			throw new IllegalArgumentException();
		}

		if (n == 0L) {
			return 0L;
		}

		// Skipped bytes are inflated into a buffer of at most 2048 bytes. The result is the count
		// actually skipped, which is lower if data ends first.
		int buflen = (n > 2048) ? 2048 : (int)n;
		byte[] tmpbuf = new byte[buflen];
		int numread;
		long origN = n;
		for (;n > 0;n -= numread) {
			numread = read(tmpbuf, 0, (n > buflen) ? buflen : (int)n);
			if (numread <= 0) {
				break;
			}
		}

		return origN - n;
	}
}
