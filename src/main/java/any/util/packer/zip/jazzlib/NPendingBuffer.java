/*
 * Allocates one byte array of the given size; the reference is final, but its contents are not.
 */
package any.util.packer.zip.jazzlib;

/**
 * 指定サイズのバイト配列を保有するバッファです。
 */
class NPendingBuffer
{
	protected final byte[] buf;

	NPendingBuffer(int size) {
		this.buf = new byte[size];
	}
}
