/*
 * IOException subtype, so IOException handlers catch it; NInflaterInputStream throws it for
 * closed, truncated or malformed deflated input.
 */
package any.util.packer.zip.jazzlib;

import java.io.IOException;

/**
 * ZIP関連の例外。
 * フォーマットエラーに利用されます。
 */
public class NZipException extends IOException
{
	private static final long serialVersionUID = 8000196834066748623L;

	/*
	 * デフォルトコンストラクタ
	 */
	public NZipException() {
		super();
	}

	/**
	 * 引数付きのコンストラクタ。
	 * @param s 再定義するメッセージ
	 */
	public NZipException(String s) {
		super(s);
	}
}
