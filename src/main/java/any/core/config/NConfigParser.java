package any.core.config;

import any.core.exception.NException;
import any.util.etc.NXmlUtil;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Observable;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 설정 파일 데이터 파싱
 */
public class NConfigParser extends Observable {
    private final static char DELIM = '/';     // 구분자

    /**
     * Cleared and returned by every parse call, so a map obtained earlier from this parser is
     * emptied by the next parse.
     */
    private final LinkedHashMap configMap;
    private String rootPath;

    /**
     * 생성자
     */
    public NConfigParser() {
        configMap = new LinkedHashMap();
    }

    /**
     * 문서에서 파싱하여 LinkedHashMap 에 설정값을 통합해서 반환
     * @param rootPath 설정파일(files) 및 폴더들(folders)의 절대경로
     * @return 통합된 설정값
     * @throws NException
     */
    public LinkedHashMap parse(String rootPath) throws NException {
        // Kept so file paths can be made relative when building keys.
        this.rootPath = rootPath;

        configMap.clear();

        setValueMap(this.rootPath);

        return configMap;
    }

    /**
     * 문서에서 파싱하여 LinkedHashMap[String path, String value] 에 설정값을 통합해서 반환
     * @param map 설정파일(files) 목록
     * @return 통합된 설정값
     * @throws NException
     */
    public LinkedHashMap parse(LinkedHashMap map) throws NException {
        configMap.clear();

        Iterator iterator = map.keySet().iterator();

        while (iterator.hasNext()) {
            String key = (String) iterator.next();

            setValue(NXmlUtil.parse((String) map.get(key)).getDocumentElement(), key);
        }

        return configMap;
    }

    /**
     * 설정값 전체 저장
     * @param pathname 설정파일(files) 및 폴더들(folders)의 절대경로
     */
    private void setValueMap(String pathname) throws NException {
        // Null when the path is not a readable directory; nothing is added then.
        File[] files = new File(pathname).listFiles();

        if (files == null) {
            return;
        }

        int i = 0, ii = files.length;

        for (i = 0; i < ii; i++) {
            if (files[i].isDirectory()) {
                if (!files[i].getName().equals(".svn") && !files[i].getName().equals("CVS"))
                    setValueMap(files[i].getPath());
            } else if (files[i].isFile()) {
                String filePath = files[i].getPath();
                int dot = filePath.lastIndexOf(".");
                // Key is the path below rootPath without extension, backslashes turned into /:
                // conf/app/db.xml under root conf gives /app/db, a file name without a dot is kept
                // whole. listFiles has no fixed order, so when two files give the same key the one
                // listed later wins.
                String configPath = filePath.substring(rootPath.length(), dot > filePath.lastIndexOf(File.separatorChar) ? dot : filePath.length()).replaceAll("\\\\", String.valueOf(DELIM));

                setValue(NXmlUtil.parse(files[i]).getDocumentElement(), configPath);
            }
        }
    }

    /**
     * 설정값을 LinkedHashMap 에 저장
     * @param node 설정값의 XML 노드
     * @param nodePath 설정값이 저장될 항목
     */
    private void setValue(Node node, String nodePath) {
        switch (node.getNodeType()) {
            case Node.ELEMENT_NODE:
                NodeList childNodes = node.getChildNodes();

                if (childNodes == null || childNodes.getLength() == 0) {
                    // Stored with a null value so the empty element still exists as a key.
                    configMap.put(nodePath, null);
                    break;
                }

                int i = 0, ii = childNodes.getLength();

                for (i = 0; i < ii; i++) {
                    Node childNode = childNodes.item(i);

                    if (childNode.getNodeType() == Node.COMMENT_NODE)
                        continue;

                    String childNodeName = childNode.getNodeName();
                    NamedNodeMap childNodeAttributes = childNode.getAttributes();

                    if (childNodeAttributes == null || childNodeAttributes.getLength() == 0) {
                        // Text and CDATA share the element's own path; trimmed whitespace between
                        // child elements is stored there too.
                        if (childNode.getNodeType() == Node.TEXT_NODE || childNode.getNodeType() == Node.CDATA_SECTION_NODE)
                            setValue(childNode, nodePath);
                        else
                            setValue(childNode, nodePath + DELIM + childNodeName);
                    } else {
                        // Only child attributes are recorded, never the root's. Each attribute
                        // stores its value under path/child/attr and walks the child again under
                        // path/child[@attr="value"]. For <anyjsp name="home"><url>x</url></anyjsp>
                        // below /anyworks: /anyworks/anyjsp/name = home and
                        // /anyworks/anyjsp[@name="home"]/url = x. Siblings overwrite the shared
                        // /anyworks/anyjsp/name key.
                        int j = 0, jj = childNodeAttributes.getLength();

                        for (j = 0; j < jj; j++) {
                            setValue(childNodeAttributes.item(j), nodePath + DELIM + childNodeName + DELIM + childNodeAttributes.item(j).getNodeName());
                            setValue(childNode, nodePath + DELIM + childNodeName + "[@" + childNodeAttributes.item(j).getNodeName() + "=\"" + childNodeAttributes.item(j).getNodeValue() + "\"]");
                        }
                    }
                }
                break;
            case Node.ATTRIBUTE_NODE:
            case Node.TEXT_NODE:
            case Node.CDATA_SECTION_NODE:
                // Values without a path are dropped; stored values are always trimmed.
                if (!nodePath.equals(""))
                    configMap.put(nodePath, node.getNodeValue().trim());

                break;
            default:
                break;
        }
    }
}
