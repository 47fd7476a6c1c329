/*
 * Two parallel lists that only add changes, so index i in both always describes the same file and
 * entry name. The getters cast back and throw IndexOutOfBoundsException outside 0..size()-1.
 */
package any.util.packer;

import java.io.File;
import java.util.ArrayList;

/**
 * 圧縮対象のファイルとエントリー名の組を追加順に保持します。重複も保持します。
 */
public class NPackFileList {
	/** ファイル */
	private final ArrayList files = new ArrayList();
	/** エントリー名 */
	private final ArrayList entryNames = new ArrayList();

	public void add(File file, String entryName) {
		files.add(file);
		entryNames.add(entryName);
	}

	public int size() {
		return files.size();
	}

	public File getFile(int index) {
		return (File) files.get(index);
	}

	public String getEntryName(int index) {
		return (String) entryNames.get(index);
	}
}
