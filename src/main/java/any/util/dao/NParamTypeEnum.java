/*
 * Two fixed parameter types, each pairing a name with a java.sql.Types code. The private
 * constructor makes STRING and NUMBER the only instances, so they can be compared with ==. valueOf
 * matches the name exactly and case-sensitively, and returns null for any other name.
 */
package any.util.dao;

public class NParamTypeEnum {
    private final String name;
    private final int    sqlType;

    private NParamTypeEnum(String name, int sqlType) {
        this.name    = name;
        this.sqlType = sqlType;
    }

    public static final NParamTypeEnum STRING = new NParamTypeEnum("STRING", java.sql.Types.VARCHAR);

    public static final NParamTypeEnum NUMBER = new NParamTypeEnum("NUMBER", java.sql.Types.NUMERIC);

    public String getName() {
        return this.name;
    }

    public int getSqlType() {
        return this.sqlType;
    }

    public static final NParamTypeEnum valueOf(String name) {

        if(name.equals("STRING"))
            return STRING;
        else if(name.equals("NUMBER"))
            return NUMBER;
        else
            return null;
    }
}
