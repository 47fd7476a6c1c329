/*
 * Pages an Oracle query by numbering rows with ROW_NUMBER() over the double-quoted sort columns
 * and keeping ROW_NUM in (size * (no - 1), size * no].
 */
package any.util.dao.paging;

import any.util.etc.NStringBuffer;

public class NPagingQueryForOracleRowNumber extends NAbstractPagingQuery {

    @Override
    public String getPagingQuery(String originalQuery, String pagingSort, int pageSize, int pageNo) {
        String orderByString = super.getOrderByString(pagingSort, "\"", "\"");

        NStringBuffer sb = new NStringBuffer();
        // Without sort columns, ORDER BY ROWNUM gives the window function an order to number by.
        sb.appendln("SELECT TEMP__2.* FROM (SELECT ROW_NUMBER() OVER(" + (orderByString != null && !orderByString.equals("") ? orderByString : "ORDER BY ROWNUM")
                + ") AS ROW_NUM, TEMP__1.* FROM (");
        sb.appendln(originalQuery);
        sb.append(") TEMP__1) TEMP__2 WHERE TEMP__2.ROW_NUM > " + (pageSize * (pageNo - 1)) + " AND TEMP__2.ROW_NUM <= " + (pageSize * pageNo));

        return sb.toString();
    }

}
