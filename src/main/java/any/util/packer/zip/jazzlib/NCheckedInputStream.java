package any.util.packer.zip.jazzlib;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * チェックサムに基づいて読み込むバイトの整合性を保証します。
 */
public class NCheckedInputStream extends FilterInputStream {

	/** チェックサム */
	private final NChecksum sum;

	/**
	 * 特定のチェックサムによるNCheckedInputStreamの生成。
	 * @param in 読込を行う入力ストリーム
	 * @param sum 利用するチェックサムオブジェクト
	 */
	public NCheckedInputStream(InputStream in, NChecksum sum) {
		super(in);
		this.sum = sum;
	}

	/**
	 * 現在のチェックサムを返します。
	 * @return 現在のチェックサム
	 */
	public NChecksum getChecksum() {
		return this.sum;
	}

	/**
	 * 入力ストリームと同じように一つバイト読み込んで、結果をチェックサムに加えます。
	 * もし EOFが到達した場合、チェックサムに加えられません。
	 * @return 次のバイト、もしくは EOFに到達したことを示す -1が即値で返ります
	 * @throws IOException 例外
	 */
	public int read() throws IOException {
		int x = this.in.read();
		// An EOF of -1 is not a data byte, so it is kept out of the checksum.
		if (x != -1) {
			this.sum.update(x);
		}
		return x;
	}

	/**
	 * 入力ストリームの様にバイトを読み込んで、バイトの配列の一部にデータを収めます。
	 * このメソッドはチェックサムに読み込んだバイトを加え、最後に実際の読み込みバイト数を返します。
	 * @param buf データを収める buffer
	 * @param off 読み込みに利用するオフセット
	 * @param len 読み込みを行うバイト数の最大値
	 * @return 読み込み総バイト数または -1 (EOFに到達)
	 * @exception IOException 例外
	 */
	public int read(byte[] buf, int off, int len) throws IOException {
		int r = this.in.read(buf, off, len);
		if (r != -1) {
			// Only the r bytes actually read are added, not len.
			this.sum.update(buf, off, r);
		}
		return r;
	}

	/**
	 * 特定バイト数のストリームをスキップします。
	 * ブロック中に読み込んだバイトはチェックサムに加えられます。
	 * @param n スキップするバイト数
	 * @return 実際にスキップしたバイト数
	 * @exception IOException 例外
	 */
	public long skip(long n) throws IOException {
		if (n == 0) {
			return 0;
		}

		// Skipping reads the data in chunks of up to 1024 bytes, so skipped bytes still count
		// toward the checksum.
		int min = (int)Math.min(n, 1024);
		byte[] buf = new byte[min];
		long skipped = 0;
		while (n > 0) {
			int r = this.in.read(buf, 0, min);
			// At EOF, fewer than n bytes may be reported as skipped.
			if (r == -1) {
				break;
			}
			n -= r;
			skipped += r;
			min = (int)Math.min(n, 1024);
			this.sum.update(buf, 0, r);
		}

		return skipped;
	}
}
