package any.util.packer.zip.jazzlib;

/**
 * NChecksumの利用するインターフェースです。
 */
public interface NChecksum
{
	/**
	 * NChecksumによって計算された値を返します。
	 */
	public long getValue();

	/**
	 * NChecksumをリセットします。
	 */
	public void reset();

	/**
	 * バイトを更新します。
	 * @param b 更新するバイト値
	 */
	public void update(int b);

	/**
	 * バイトの配列をNChecksumへ書き込みます。
	 * @param buf 更新するバイトの配列
	 * @param off バイトの配列内のオフセット
	 * @param len 読み込んで書き込むバイト数
	 */
	public void update(byte[] buf, int off, int len);
}
