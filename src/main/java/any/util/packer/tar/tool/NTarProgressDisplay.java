package any.util.packer.tar.tool;

/**
 * TAR形式の進捗通知。
 */
public interface NTarProgressDisplay {

	/**
	 * 進捗状況メッセージ。
	 * @param name 圧縮解凍対象のファイル名
	 */
	public void showTarProgressMessage(String name);
}
