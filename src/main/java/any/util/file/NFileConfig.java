/*
 * Resolves file-handling settings per named policy, looking each value up in a policy map or in
 * the central configuration and falling back to default policies. Repository names are mapped to
 * paths, and getUploadPath joins repository, sub-path and an optional month folder into a
 * directory that it creates. getFormatFileName uses the same lookup to pick a file-name formatter
 * class, which it loads by reflection. Policies starting with "/" are read from NFilePolicyMap;
 * other names are read from policy nodes under the configured config path.
 */
package any.util.file;

import any.core.config.NConfig;
import any.core.dataset.NMultiData;
import any.core.exception.NException;
import any.core.exception.NSysException;
import any.util.etc.NDateUtil;
import any.util.file.nameformatter.NIFileNameFormatter;

import java.io.File;
import java.lang.reflect.Constructor;

public class NFileConfig {

	private NFileConfig() {}

	public static String getConfigFilePath() {
		return NConfig.getString("/anyworks/file/config-path");
	}

	public static String getRepositoryPath(String policy) throws NException {
		return getRepositoryPathByName(getConfig(policy, "repository"));
	}

	/**
	 * Looks in the global repository list first, then under the config path; if neither defines
	 * the name, the name itself is returned and used as a literal path.
	 */
	public static String getRepositoryPathByName(String repositoryName) {
		String nodePath = new StringBuffer().append("/anyworks/file/repository-list/repository[@name=\"").append(repositoryName).append("\"]").toString();
		if (NConfig.getExists(nodePath)) return NConfig.getString(nodePath);

		nodePath = new StringBuffer().append(getConfigFilePath()).append("/repository[@name=\"").append(repositoryName).append("\"]").toString();
		if (NConfig.getExists(nodePath)) return NConfig.getString(nodePath);

		return repositoryName;
	}

	public static String getUploadPath(String policy, String monthFolder) throws NException {
		// Parts are concatenated without separators, so sub-path and month folder must carry their
		// own leading "/": repository "/data", sub-path "/board" and month folder "/yyyyMM" give
		// "/data/board/yyyyMM". mkdirs leaves an existing directory as it is.
		File dir = new File(new StringBuffer().append(getRepositoryPath(policy)).append(getConfig(policy, "sub-path")).append(monthFolder).toString());
		dir.mkdirs();
		return NFileUtil.getCanonicalPath(dir);
	}

	public static String getMonthFolder(String policy) throws NException {
		// Any value other than "true", in any letter case, gives an empty folder, so uploads then
		// go straight into the sub-path.
		if (getConfig(policy, "month-folder").equalsIgnoreCase("true"))
			return new StringBuffer().append("/").append(NDateUtil.getFormatDate("yyyyMM")).toString();
		else
			return "";
	}

	public static String getConfig(String policy, String name) throws NException {
		// The "default" policy never throws for a missing setting: it tries the global default in
		// the policy map, then the default policy in the config file, and finally returns an empty
		// string.
		if (policy == null || policy.equals("")) throw new NSysException("File Policy is not avail.");
		
		if (policy.equals("default")) {
			if (NFilePolicyMap.getExists("/global", "/default", name)) {
				return NFilePolicyMap.getValue("/global", "/default", name);
			} else if (NConfig.getExists(new StringBuffer().append(getConfigFilePath()).append("/policy[@name=\"default\"]/").append(name).toString())) {
				return NConfig.getString(new StringBuffer().append(getConfigFilePath()).append("/policy[@name=\"default\"]/").append(name).toString());
			} else {
				return "";
			}
		} else {
			if (policy.startsWith("/")) {
				return getConfigFromPolicyMap(policy, name);
			} else {
				return getConfigFromConfigFile(policy, name);
			}
		}
	}

	private static String getConfigFromPolicyMap(String policy, String name) throws NException {
		// Splits at the last "/": "/board/notice" gives path "/board" and name "/notice", while
		// "/notice" gives path "" and name "/notice". A named value wins, then the path's own
		// default policy, then the global default.
		String policyPath = policy.substring(0, policy.lastIndexOf("/"));
		String policyName = policy.substring(policy.lastIndexOf("/"));

		if (! NFilePolicyMap.getExists(policyPath, policyName))
			throw new NSysException(new StringBuffer().append("File Policy [").append(policy).append("] is not defined.").toString());

		if (NFilePolicyMap.getExists(policyPath, policyName, name)) {
			return NFilePolicyMap.getValue(policyPath, policyName, name);
		} else if (NFilePolicyMap.getExists(policyPath, "/default", name)) {
			return NFilePolicyMap.getValue(policyPath, "/default", name);
		} else {
			return NFilePolicyMap.getValue("/global", "/default", name);
		}
	}

	private static String getConfigFromConfigFile(String policy, String name) throws NException {
		String policyPath = new StringBuffer().append(getConfigFilePath()).append("/policy[@name=\"").append(policy).append("\"]").toString();
		// Unlike the "default" case, an undefined named policy is an error here, while a missing
		// setting falls back to the default policy node.
		if (! NConfig.getExists(policyPath))
			throw new NSysException(new StringBuffer().append("File Policy [").append(policy).append("] is not defined.").toString());

		String nodePath = new StringBuffer().append(policyPath).append("/").append(name).toString();
		if (NConfig.getExists(nodePath)) {
			return NConfig.getString(nodePath);
		} else {
			return NConfig.getString(new StringBuffer().append(getConfigFilePath()).append("/policy[@name=\"default\"]/").append(name).toString());
		}
	}

	public static String getFormatFileName(String policy, String fileName, NMultiData paramData) throws Exception {
		String nameFormatter = getConfig(policy, "name-formatter");

		// With no formatter configured the name is returned unchanged. Otherwise the configured
		// class must be on the classpath, implement NIFileNameFormatter and have a public
		// no-argument constructor; a new instance is created on every call.
		if (nameFormatter == null || nameFormatter.equals("")) {
			return fileName;
		} else {
			Constructor constructor = Class.forName(nameFormatter).getConstructor();
			NIFileNameFormatter instance = (NIFileNameFormatter)constructor.newInstance();
			return instance.getFormatName(fileName, paramData);
		}
	}
}
