/*
 * A plain mutable bean for one query bind parameter. The setters store whatever they get without
 * checks, so each field stays null or false until it is set.
 */
package any.util.dao;

/**
 * 쿼리 바인드 파라미터 정보 ({@name:TYPE:OUT})
 */
public class NParamData {
    private String         name;
    /**
     * Held as text whatever the parameter's type.
     */
    private String         value;
    private NParamTypeEnum type;
    private boolean        output;
    private boolean        avail;

    public NParamData() {
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public NParamTypeEnum getType() {
        return this.type;
    }

    public void setType(NParamTypeEnum type) {
        this.type = type;
    }

    public boolean isOutput() {
        return this.output;
    }

    public void setOutput(boolean output) {
        this.output = output;
    }

    public boolean isAvail() {
        return this.avail;
    }

    public void setAvail(boolean avail) {
        this.avail = avail;
    }
}
