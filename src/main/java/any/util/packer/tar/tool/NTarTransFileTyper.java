package any.util.packer.tar.tool;

import java.io.File;

/**
 * TARで展開するるファイルの種別判定
 */
public class NTarTransFileTyper {

	/**
	 * ファイル名から種別変換するか否かを判定。
	 * @param fileName ファイル名
	 * @return 常に false (通常ファイル)
	 */
	public boolean isAsciiFile(final String fileName) {
		// Every name yields false, so no entry is ever treated as an ASCII file.
		return false;
	}

	/**
	 * ファイルから種別変換するか否かを判定。
	 * @param file 対象ファイル
	 * @return 常に false (通常ファイル)
	 */
	public boolean isAsciiFile(final File file) {
		// Same as the name-based check: false for every file.
		return false;
	}
}
