package any.util.envmap;

import any.core.config.NConfig;
import any.core.exception.NException;
import any.util.file.NFileUtil;

import java.io.File;
import java.util.LinkedHashMap;

/**
 * 홈 아래의 맵 폴더(message, queryxml, codedata, filepolicy, mailtemplate, template)를 읽는다.
 */
public class NEnvMapUtil {
	private final static char DELIM = '/';     // 구분자

	private NEnvMapUtil() {}

	/**
	 * 맵 폴더 경로 (NConfig.HOME/name)
	 * @param name 맵 이름
	 */
	public static String getEnvPath(String name) {
		return NConfig.HOME + DELIM + name;
	}

	/**
	 * 맵 폴더 이하 모든 파일을 읽어 [/하위경로(확장자 제외), 파일내용] 으로 반환. 폴더가 없으면 빈 맵.
	 * @param name 맵 이름
	 */
	public static LinkedHashMap getEnvMap(String name) {
		LinkedHashMap map = new LinkedHashMap();
		String rootPath = getEnvPath(name);

		try {
			// 맵 파일을 설정된 charset 으로 읽도록 설정을 먼저 로딩한다.
			NConfig.getInstance();
		} catch (NException e) {
			e.printStackTrace();
		}

		setEnvMap(map, rootPath, new File(rootPath));

		return map;
	}

	private static void setEnvMap(LinkedHashMap map, String rootPath, File folder) {
		File[] files = folder.listFiles();

		if (files == null)
			return;

		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				if (!files[i].getName().equals(".svn") && !files[i].getName().equals("CVS"))
					setEnvMap(map, rootPath, files[i]);
			} else if (files[i].isFile()) {
				String filePath = files[i].getPath();
				int dot = filePath.lastIndexOf(".");
				// NConfigParser 와 같은 규칙: rootPath 이하 경로에서 확장자를 뗀다.
				String key = filePath.substring(rootPath.length(), dot > filePath.lastIndexOf(File.separatorChar) ? dot : filePath.length()).replaceAll("\\\\", String.valueOf(DELIM));

				try {
					map.put(key, NFileUtil.readAll(files[i]));
				} catch (NException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
