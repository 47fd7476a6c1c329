/*
 * Checked format error that is not an IOException; NInflaterInputStream.read catches it from
 * inflate and rethrows its message as an NZipException.
 */
package any.util.packer.zip.jazzlib;

/**
 * ZIPデータフォーマットの異常を示す例外です。
 */
public class NDataFormatException extends Exception
{
	private static final long serialVersionUID = 2219632870893641452L;

	/**
	 * 既定のコンストラクタ。
	 */
	public NDataFormatException() {
		super();
	}

    /**
     * 引数付きのコンストラクタ。
     * @param s 再定義するメッセージ
     */
     public NDataFormatException(String s) {
         super(s);
     }
}
