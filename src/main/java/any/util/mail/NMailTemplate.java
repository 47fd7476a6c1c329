/*
 * Fills a named mail template in two passes: setValue swaps "{#key}" markers in the text, and
 * toString then runs the result through Velocity with the same values bound. init must run first
 * to load the text by alias, clear the append marks and reset the engine. addValue keeps each
 * marker after its value so later calls append, and toString strips those markers before
 * evaluating.
 */
package any.util.mail;

import any.core.dataset.NMultiData;
import any.core.dataset.NSingleData;
import any.core.exception.NException;
import any.util.velocity.NVelocityTemplate;
import any.util.velocity.NVelocityTemplateEngine;

import java.util.ArrayList;
import java.util.regex.Matcher;

public class NMailTemplate {

    private ArrayList replaceMarks;
    /**
     * May stay null when no engine is available; then only marker replacement happens and values
     * are not escaped.
     */
    private NVelocityTemplateEngine velocityTemplate;
    private String templateContent;

    public void init(String templateAlias) throws NException {

        if (this.replaceMarks == null) {
            this.replaceMarks = new ArrayList();
        }

        this.replaceMarks.clear();

        if (this.velocityTemplate == null) {
            this.velocityTemplate = NVelocityTemplate.getInstance().getEngine();
        }

        if (this.velocityTemplate != null) {
            this.velocityTemplate.init();
            this.velocityTemplate.bind("mailDollar", "$");
            this.velocityTemplate.bind("mailHash", "#");
            this.velocityTemplate.bind("mailBackslash", "\\");
        }

        // get template by alias
        this.templateContent = NMailTemplateMap.getTemplate(templateAlias);
    }

    public void setData(NSingleData singleData) {

        if (singleData == null) {
            return;
        }

        int keySize = singleData.getKeySize();
        for (int i = 0; i < keySize; i++) {
            setValue(singleData.getKey(i), singleData.getString(singleData.getKey(i)));
        }
    }

    /**
     * Requires init to have run, since templateContent is null before it. Example with an engine:
     * key name and value "a$b" put "a${mailDollar}b" in place of every "{#name}", which Velocity
     * renders back as "a$b".
     */
    public void setValue(String key, String value) {

        if (key == null) {
            return;
        }

        // The value is quoted so "$" and "\" stay literal, and a null value clears the marker.
        // With an engine, "$", "#" and "\" of the value are written as references to themselves
        // (bound in init), so toString does not run the value as template code; only the key's
        // own marker (from addValue) is kept. Velocity still gets the raw value.
        String text = (value == null || this.velocityTemplate == null) ? value : value
                .replaceAll("\\$", "\\${mailDollar}").replaceAll("#", "\\${mailHash}").replaceAll("\\\\", "\\${mailBackslash}")
                .replace("{${mailHash}" + key + "}", "{#" + key + "}");
        this.templateContent = this.templateContent.replaceAll("\\{#" + key + "\\}", (text == null ? "" : Matcher.quoteReplacement(text)));

        // velocity 데이터 설정
        if (this.velocityTemplate != null) {
            this.velocityTemplate.bind(key, value);
        }
    }

    /**
     * Binds only to Velocity and touches no marker, so without an engine it does nothing.
     */
    public void setObject(String key, Object value) {

        if (key == null) {
            return;
        }

        // velocity 데이터 설정
        if (this.velocityTemplate != null) {
            this.velocityTemplate.bind(key, value);
        }
    }

    /**
     * Example: with text "<table>{#rows}</table>", addValue rows "A" then "B" leaves
     * "<table>AB{#rows}</table>", and toString removes the trailing marker. Velocity's binding for
     * the key holds the last value with the marker attached.
     */
    public void addValue(String key, String value) {

        this.setValue(key, value + "{#" + key + "}");
        this.replaceMarks.add(key);
    }

    /**
     * Renders each row as a TR with one TD per key in key order, then appends through addValue, so
     * repeated calls add rows; cell values are inserted as given.
     */
    public void setTRList(String key, NMultiData trList) {

        if (trList == null) {
            return;
        }

        StringBuffer sb = new StringBuffer();

        int rowSize = trList.getRowSize();
        for (int i = 0; i < rowSize; i++) {

            sb.append("<TR>\n");

            int keySize = trList.getKeySize();
            for (int j = 0; j < keySize; j++) {

                sb.append("    <TD>" + trList.getString(i, trList.getKey(j)) + "</TD>\n");
            }

            sb.append("</TR>\n");
        }

        this.addValue(key, sb.toString());
    }

    /**
     * Strips leftover append markers from templateContent itself, so a later addValue for that key
     * finds no marker. If Velocity fails, the text is returned with markers gone but references
     * such as ${mailDollar} unevaluated.
     */
    public synchronized String toString() {

        if (this.templateContent == null) {
            return "";
        }

        int markCount = this.replaceMarks.size();
        for (int i = 0; i < markCount; i++) {
            this.templateContent = this.templateContent.replaceAll("\\{#" + this.replaceMarks.get(i) + "\\}", "");
        }

        if (this.velocityTemplate == null) {
            return this.templateContent;
        }

        try {
            // velocity 변환
            return this.velocityTemplate.evaluate(this.templateContent);
        } catch (NException e) {
            return this.templateContent;
        }
    }
}
