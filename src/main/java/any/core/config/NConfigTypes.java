/*
 * Short codes that NConfigRefresher.refresh compares to pick which cache to reload; ALL (0)
 * selects every one of the seven.
 */
package any.core.config;

/**
 * 설정파일을 refresh할 대상을 구분하기 위한 상수 클래스
 */
public class NConfigTypes {
    public final static short ALL = 0;
    public final static short CONFIG = 1;
    public final static short MESSAGE = 2;
    public final static short QUERY_XML = 3;
    public final static short CODE_DATA = 4;
    public final static short FILE_POLICY = 5;
    public final static short MAIL_TEMPLATE = 6;
    public final static short TEMPLATE = 7;
}
