package any.util.packer.zip;

import any.core.config.NConfig;
import any.core.exception.NException;
import any.util.file.NFileUtil;
import any.util.packer.NPackFileList;
import any.util.packer.zip.tool.NZipEntry;
import any.util.packer.zip.tool.NZipFile;
import any.util.packer.zip.tool.NZipOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.Deflater;

/**
 * ZIPパッカー。
 * 圧縮、解凍をサポートします。
 */
public class NZipPacker {
	/** エンコーディング */
	private String encoding = NConfig.getCharsetName();
	/** コンプレッションスレベル */
	private int compressionLevel = Deflater.DEFAULT_COMPRESSION;
	/** ファイルリスト */
	private final NPackFileList fileList = new NPackFileList();

	/**
	 * コンストラクタ。
	 */
	public NZipPacker() {
	}

	/**
	 * エンコーディングを返します。
	 * @return エンコーディング
	 */
	public String getEncoding() {
		return encoding;
	}

	/**
	 * エンコーディングを設定します。
	 * @param encoding エンコーディング
	 */
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * コンプレッションスレベルを返します。
	 * @return コンプレッションスレベル
	 */
	public int getCompressionLevel() {
		return compressionLevel;
	}

	/**
	 * コンプレッションスレベルを設定します。
	 * 初期値は -1 です。
	 * @param compressionLevel コンプレッションスレベル
	 */
	public void setCompressionLevel(int compressionLevel) {
		this.compressionLevel = compressionLevel;
	}

	/**
	 * ファイルを追加します。
	 * 指定されたファイルまたはディレクトリがエントリー名になります。
	 * @param sourceFilePath ファイルまたはディレクトリのパス
	 * @throws NException 例外
	 */
	public void addFile(String sourceFilePath) throws NException {
		this.addFile(new File(sourceFilePath), false);
	}

	/**
	 * ファイルを追加します。
	 * @param sourceFilePath ファイルまたはディレクトリのパス
	 * @param withRootDirectoryName ルートディレクトリ名の指定フラグ(true:あり）
	 * @throws NException 例外
	 */
	public void addFile(String sourceFilePath, boolean withRootDirectoryName) throws NException {
		this.addFile(new File(sourceFilePath), withRootDirectoryName);
	}

	/**
	 * ファイルを追加します。
	 * @param sourceFile ファイルまたはディレクトリ
	 * @throws NException 例外
	 */
	public void addFile(File sourceFile) throws NException {
		this.addFile(sourceFile, false);
	}

	/**
	 * ファイルを追加します。
	 * @param sourceFile ファイルまたはディレクトリ
	 * @param withRootDirectoryName ルートディレクトリ名の指定フラグ(true:あり）
	 * @throws NException 例外
	 */
	public void addFile(File sourceFile, boolean withRootDirectoryName) throws NException {
		// With the flag set, entry names start with the source's own name; a single file's entry
		// name is its own name whatever the flag.
		this.addFile(sourceFile, sourceFile, withRootDirectoryName || !sourceFile.isDirectory() ? sourceFile.getName() : "");
	}

	/**
	 * ファイルを追加します。
	 * @param rootFile 基準ファイルまたはディレクトリ
	 * @param sourceFile ファイルまたはディレクトリ
	 * @param rootDirectoryName ルートディレクトリ名
	 * @throws NException 例外
	 */
	private void addFile(File rootFile, File sourceFile, String rootDirectoryName) throws NException {
		// Only files get entries; a directory adds just its contents, so empty directories are not
		// recorded.
		if (sourceFile.isDirectory()) {
			File[] files = sourceFile.listFiles();
			if (files == null) throw new NException("Directory [" + sourceFile.getPath() + "] cannot be read.");
			for (int i = 0; i < files.length; i++) {
				this.addFile(rootFile, files[i], rootDirectoryName);
			}
		}
		else {
			try {
				// The entry name is the canonical path with the root's canonical path cut off.
				// Example: root /data/docs, file /data/docs/sub/a.txt, flag set gives
				// "docs/sub/a.txt"; without the flag it is "/sub/a.txt".
				this.addFileItem(
						sourceFile,
						rootDirectoryName + sourceFile.getCanonicalPath().substring(rootFile.getCanonicalPath().length()));
			}
			catch (IOException e) {
				throw new NException(e);
			}
		}
	}

	/**
	 * ファイルを追加します。
	 * @param sourceFilePath ファイルまたはディレクトリのパス
	 * @param entryName エントリー名
	 */
	public void addFileItem(String sourceFilePath, String entryName) {
		this.addFileItem(new File(sourceFilePath), entryName);
	}

	/**
	 * ファイルを追加します。
	 * @param sourceFile ファイルまたはディレクトリ
	 * @param entryName エントリー名
	 */
	public void addFileItem(File sourceFile, String entryName) {
		fileList.add(sourceFile, entryName);
	}

	/**
	 * 圧縮処理。
	 * @param targetFilePath 書込ファイルパス
	 * @throws NException 例外
	 */
	public void pack(String targetFilePath) throws NException {
		// These start as null so the finally block closes only the streams that were opened.
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		NZipOutputStream zos = null;

		{
			File targetDir = new File(targetFilePath).getParentFile();
			// The parent is null when the path has no directory part. The mkdirs result is
			// ignored, so a failure shows up when the file is opened.
			if (targetDir != null) {
				targetDir.mkdirs();
			}
			targetDir = null;
		}

		try {
			fos = new FileOutputStream(targetFilePath);
			bos = new BufferedOutputStream(fos);
			zos = new NZipOutputStream(bos);
			// Encoding and level must be set before the first entry is written.
			zos.setEncoding(this.encoding);
			zos.setLevel(this.compressionLevel);

			// Entries are written in the order they were added, including duplicates.
			for (int i = 0; i < fileList.size(); i++) {
				this.packEntry(zos, fileList.getFile(i), fileList.getEntryName(i));
			}
		}
		catch (IOException e) {
			throw new NException(e);
		} finally {
			// Streams are closed outermost first so buffered data reaches the file. A close error
			// is only printed and does not replace an earlier exception.
			if (zos != null) {try {zos.close();} catch (IOException e) {e.printStackTrace();}}
			if (bos != null) {try {bos.close();} catch (IOException e) {e.printStackTrace();}}
			if (fos != null) {try {fos.close();} catch (IOException e) {e.printStackTrace();}}
		}
	}

	/**
	 * ファイルを圧縮します。
	 * @param zos Zip出力ストリーム
	 * @param file 対象ファイル
	 * @param entryName エントリー名
	 * @throws NException 例外
	 */
	private void packEntry(NZipOutputStream zos, File file, String entryName) throws NException {
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		try {
			fis = new FileInputStream(file);
			bis = new BufferedInputStream(fis);
			NZipEntry zipEntry = new NZipEntry(entryName);
			// The entry keeps the source file's modification time.
			zipEntry.setTime(file.lastModified());
			// putNextEntry must come before the data and closeEntry after it, once per file.
			zos.putNextEntry(zipEntry);
			byte[] buf = new byte[8 * 1024];
			int len;
			while ((len = bis.read(buf, 0, buf.length)) != -1) {
				zos.write(buf, 0, len);
			}
			zos.closeEntry();
		}
		catch (FileNotFoundException e) {
			throw new NException(e);
		}
		catch (IOException e) {
			throw new NException(e);
		}
		finally {
			if (bis != null) {try {bis.close();} catch (IOException e) {e.printStackTrace();}}
			if (fis != null) {try {fis.close();} catch (IOException e) {e.printStackTrace();}}
		}
	}

	/**
	 * 解凍処理。
	 * @param sourceFilePath 圧縮ファイルを指定
	 * @param targetDirectoryPath 解凍ディレクトリを指定します
	 * @throws NException 例外
	 */
	public void unpack(String sourceFilePath, String targetDirectoryPath) throws NException {
		this.unpack(new File(sourceFilePath), targetDirectoryPath);
	}

	/**
	 * 解凍処理。
	 * @param sourceFile 圧縮ファイルを指定
	 * @param targetDirectoryPath 解凍ディレクトリを指定します
	 * @throws NException 例外
	 */
	public void unpack(File sourceFile, String targetDirectoryPath) throws NException {
		NZipFile zipFile = null;
		try {
			zipFile = new NZipFile(sourceFile, encoding);
			// The trailing separator stops a sibling such as /out2 from passing as inside /out.
			String targetRoot = new File(targetDirectoryPath).getCanonicalPath() + File.separator;
			for (Enumeration entries = zipFile.getEntries(); entries.hasMoreElements();) {
				NZipEntry zipEntry = (NZipEntry) entries.nextElement();
				String targetFile = targetDirectoryPath + "/" + zipEntry.getName();
				// 解凍ディレクトリの外へ書き出すエントリーは拒否する
				String targetCanonical = new File(targetFile).getCanonicalPath();
				// A separator is added to the target too, so an entry that resolves to the root
				// itself still passes.
				if (!(targetCanonical + File.separator).startsWith(targetRoot)) {
					// This stops the whole unpack, and entries already written stay on disk.
					throw new IOException("Entry is outside of the target directory: " + zipEntry.getName());
				}
				// Parent directories are created before each entry, so entry order does not
				// matter.
				new File(targetFile).getParentFile().mkdirs();
				if (zipEntry.isDirectory()) {
					new File(targetFile).mkdir();
				}
				else {
					NFileUtil.writeAll(new File(targetFile), zipFile.getInputStream(zipEntry));
				}
			}
		} catch (IOException e) {
			throw new NException(e);
		} finally {
			if (zipFile != null) {try {zipFile.close();} catch (IOException e) {e.printStackTrace();}}
		}
	}
}
