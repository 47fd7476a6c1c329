/*
 * A thin wrapper over one java.util.zip.Inflater. Input is fed with setInput and drained with
 * inflate until finished, and the state checks pass straight through. The checked
 * DataFormatException is rethrown as NDataFormatException and keeps only its message.
 */
package any.util.packer.zip.jazzlib;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * java.util.zip.Inflater に処理を委譲する NInflater です。
 */
public class NInflater
{
	private final Inflater inflater = new Inflater();

	public void setInput(byte[] buf, int off, int len) {
		this.inflater.setInput(buf, off, len);
	}

	/**
	 * @exception NDataFormatException 圧縮データが不正な場合
	 */
	public int inflate(byte[] buf, int off, int len) throws NDataFormatException {
		try {
			return this.inflater.inflate(buf, off, len);
		} catch (DataFormatException e) {
			throw new NDataFormatException(e.getMessage());
		}
	}

	public boolean needsInput() {
		return this.inflater.needsInput();
	}

	public boolean needsDictionary() {
		return this.inflater.needsDictionary();
	}

	public boolean finished() {
		return this.inflater.finished();
	}
}
