/*
 * Evaluates mapped query text as a Velocity template and resolves bind-parameter values against
 * the same bind map. getQuery trims the text, shields "{@$" markers from Velocity, evaluates the
 * template and writes every context variable back into the map, so values a template sets can
 * later be found by setParamValue. setParamValue takes a direct map entry when there is one and
 * otherwise evaluates the name as a Velocity reference. Without an engine, queries pass through
 * unchanged and unmapped parameters stay unavailable.
 */
package any.util.dao;

import any.core.exception.NException;
import any.util.velocity.NVelocityTemplate;
import any.util.velocity.NVelocityTemplateEngine;

import java.util.Iterator;
import java.util.LinkedHashMap;

class NQueryEvaluator {
    private NQueryEvaluator() {
    }

    /**
     * evaluation 된 쿼리를 리턴
     * @param query String
     * @param bindMap LinkedHashMap
     * @return String
     * @throws NException
     */
    protected static String getQuery(String query, LinkedHashMap bindMap) throws NException {
        NVelocityTemplateEngine tmpl = NVelocityTemplate.getInstance().getEngine();
        if (tmpl == null) {
            return query;
        } else {
            // init comes before binding so that values from an earlier evaluation do not remain in
            // the engine.
            tmpl.init();

            Iterator iterator = bindMap.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String)iterator.next();
                tmpl.bind(key, bindMap.get(key));
            }
            
            // The "$" in "{@$" is turned into "{@@" during evaluation and restored afterwards, so
            // Velocity does not substitute the reference that follows it; "{@$name}" comes out
            // unchanged.
            String result = tmpl.evaluate(
                trim(query).replaceAll("\\{@\\$", "{@@")).replaceAll("\\{@@", "{@\\$");
            
            for (int i = 0; i < tmpl.getContext().getKeys().length; i++) {
                String key = (String)tmpl.getContext().getKeys()[i];
                // Copies every context key, including variables created in the template, back into
                // bindMap, overwriting earlier values under the same name.
                bindMap.put(key, tmpl.getContext().get(key));
            }
            
            return result;
        }
    }
    
    /**
     * NParamData에 값을 셋팅한다.
     * @param param NParamData
     * @param bindMap LinkedHashMap
     * @throws NException
     */
    protected static void setParamValue(NParamData param, LinkedHashMap bindMap) throws NException {
        if (bindMap.containsKey(param.getName())) {
            // A direct map entry wins; its value must be a String, or the cast fails.
            param.setValue((String)bindMap.get(param.getName()));
            param.setAvail(true);
        } else {
            if (param.getName().length() == 0) {
                param.setAvail(false);
                return;
            }
            
            // A name starting with a digit is not a Velocity reference, so it is marked
            // unavailable without evaluation.
            if (param.getName().charAt(0) >= '0' && param.getName().charAt(0) <= '9') {
                param.setAvail(false);
                return;
            }
            
            NVelocityTemplateEngine tmpl = NVelocityTemplate.getInstance().getEngine();
            if (tmpl == null) {
                param.setAvail(false);
            } else {
                tmpl.init();

                Iterator iterator = bindMap.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = (String)iterator.next();
                    tmpl.bind(key, bindMap.get(key));
                }
                
                String plainExpr = "${" + param.getName() + "}";
                String plainResult = tmpl.evaluate(plainExpr);
                String safeExpr = "$!{" + param.getName() + "}";
                String safeResult = tmpl.evaluate(safeExpr);
                
                // Velocity leaves an unresolved "${name}" as literal text and renders "$!{name}"
                // as empty, so the two together mean the name is unknown. A name such as "user.id"
                // can still resolve through a bound "user" object, and its quiet result becomes
                // the value.
                if (plainExpr.equals(plainResult) && "".equals(tmpl.evaluate(safeExpr))) {
                    param.setAvail(false);
                } else {
                	param.setValue(safeResult);
                    param.setAvail(true);
                }
            }
        }
    }
    
    /**
     * Normalises line ends, drops blank lines and one-line #* *# comments, and removes the
     * indentation left of a directive from the directive line and the body lines after it. For
     * example, "    #if($a)" followed by "    AND x = 1" becomes "#if($a)" and "AND x = 1". A body
     * line indented less than the directive keeps its full text, because cutting it would lose
     * characters. A line ending in #end clears the remembered column, so after a nested #end the
     * outer body keeps its indentation.
     */
    private static String trim(String query) {
        query = query.replaceAll("\r\n", "\n");
        query = query.replaceAll("\r", "\n");
        
        String[] queryLines = query.split("\n");
        StringBuffer result = new StringBuffer();
        
        int sharpIndex = -1;
        for (int i = 0; i < queryLines.length; i++) {
            String line = queryLines[i];
            String trimmedLine = line.trim();
            
            if (trimmedLine.equals("") || (trimmedLine.startsWith("#*") && trimmedLine.endsWith("*#"))) {
                continue;
            } else if (trimmedLine.endsWith("#end")) {
                sharpIndex = -1;
            } else if (trimmedLine.startsWith("#")) {
                sharpIndex = line.indexOf("#");
            }

            if (result.length() > 0) {
                result.append("\n");
            }
            
            if (sharpIndex != -1 && line.length() > sharpIndex &&
                    trimmedLine.equals(line.substring(sharpIndex).trim())) {
                result.append(line.substring(sharpIndex));
            } else if (trimmedLine.equals("#end")) {
                result.append(trimmedLine);
            } else {
                result.append(line);
            }
        }
        
        return result.toString();
    }
}
