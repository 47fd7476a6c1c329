/*
 * Pages an Oracle query with ROWNUM, numbering rows one level out from the ordered query and
 * filtering ROW_NUM a level further out.
 */
package any.util.dao.paging;

import any.util.etc.NStringBuffer;

public class NPagingQueryForOracleRownum extends NAbstractPagingQuery {

    @Override
    public String getPagingQuery(String originalQuery, String pagingSort, int pageSize, int pageNo) {
        String orderByString = super.getOrderByString(pagingSort, "\"", "\"");

        NStringBuffer sb = new NStringBuffer();
        sb.appendln("SELECT TEMP__2.* FROM (SELECT ROWNUM AS ROW_NUM, TEMP__1.* FROM (");
        sb.appendln(originalQuery);
        // The ORDER BY follows the original query inside TEMP__1, so ROWNUM is assigned after
        // sorting.
        if (orderByString != null && !orderByString.equals(""))
            sb.appendln(orderByString);
        sb.append(") TEMP__1) TEMP__2 WHERE TEMP__2.ROW_NUM > " + (pageSize * (pageNo - 1)) + " AND TEMP__2.ROW_NUM <= " + (pageSize * pageNo));

        return sb.toString();
    }

}
