/*
 * Static file helpers built on one 8192-byte copy loop. readAll decodes a whole file with
 * NConfig's charset, and writeAll stores a whole stream to a file; both wrap IOException in
 * NException and close what they opened. The name helpers split on the last slash or backslash and
 * do not touch the disk.
 */
package any.util.file;

import any.core.config.NConfig;
import any.core.exception.NException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 파일 유틸리티
 */
public class NFileUtil {

	private NFileUtil() {}

	/**
	 * 정규화된 경로명. 실패하면 절대경로.
	 */
	public static String getCanonicalPath(String pathname) {
		return getCanonicalPath(new File(pathname));
	}

	public static String getCanonicalPath(File file) {
		try {
			return file.getCanonicalPath();
		} catch (IOException e) {
			return file.getAbsolutePath();
		}
	}

	/**
	 * 파일 전체를 NConfig 의 charset 으로 읽는다.
	 */
	public static String readAll(File file) throws NException {
		InputStream is = null;

		try {
			is = new FileInputStream(file);
			// The whole file is buffered before decoding, so a multi-byte character split across
			// two reads still decodes correctly.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			copy(is, bos);

			return new String(bos.toByteArray(), NConfig.getCharset());
		} catch (IOException e) {
			throw new NException(e);
		} finally {
			if (is != null) try { is.close(); } catch (IOException e) { }
		}
	}

	/**
	 * 스트림 전체를 파일로 쓰고 스트림을 닫는다.
	 */
	public static void writeAll(File file, InputStream is) throws NException {
		OutputStream os = null;

		try {
			os = new FileOutputStream(file);
			copy(is, os);
		} catch (IOException e) {
			throw new NException(e);
		} finally {
			if (os != null) try { os.close(); } catch (IOException e) { }
			// The caller's stream is closed on every path, even when the file cannot be opened, so
			// it must be non-null and is not reusable afterwards.
			try { is.close(); } catch (IOException e) { }
		}
	}

	private static void copy(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[8192];
		int len;

		// Copies chunks of up to 8192 bytes until read returns -1 at end of stream.
		while ((len = is.read(buffer)) != -1)
			os.write(buffer, 0, len);
	}

	/**
	 * 파일 삭제
	 * @return 삭제 여부
	 */
	public static boolean deleteFile(String pathname) {
		// A null path gives false instead of throwing; delete also gives false for a missing file
		// or a non-empty folder.
		return pathname != null && new File(pathname).delete();
	}

	/**
	 * 확장자 (점 제외, 없으면 "")
	 */
	public static String getExtension(String pathname) {
		String name = getFileName(pathname);
		int idx = name.lastIndexOf(".");

		// Only the file name is searched, so "dir.v2/readme" gives "" and "a.tar.gz" gives "gz".
		return idx == -1 ? "" : name.substring(idx + 1);
	}

	/**
	 * 경로를 제외한 파일명 (마지막 / 또는 \ 이후)
	 */
	public static String getFileName(String pathname) {
		// Taking the larger index handles both separators. With neither, -1 + 1 keeps the whole
		// string. A null path throws.
		return pathname.substring(Math.max(pathname.lastIndexOf("/"), pathname.lastIndexOf("\\")) + 1);
	}
}
