/*
 * Pages a SQL Server query by numbering rows with ROW_NUMBER() over the bracket-quoted sort
 * columns and keeping one range; size 10, page 3 keeps ROW_NUM 21 to 30.
 */
package any.util.dao.paging;

import any.util.etc.NStringBuffer;

public class NPagingQueryForMsSqlRowNumber extends NAbstractPagingQuery {

    @Override
    public String getPagingQuery(String originalQuery, String pagingSort, int pageSize, int pageNo) {
        String orderByString = super.getOrderByString(pagingSort, "[", "]");
        // ROW_NUMBER needs an ORDER BY in its OVER clause, so without sort columns the temp-table
        // variant builds the query.
        if (orderByString == null || orderByString.equals("")) {
            return new NPagingQueryForMsSqlTempTable().getPagingQuery(originalQuery, orderByString, pageSize, pageNo);
        }

        NStringBuffer sb = new NStringBuffer();
        sb.appendln("SELECT TEMP__2.* FROM (SELECT ROW_NUMBER() OVER(" + orderByString + ") AS ROW_NUM, TEMP__1.* FROM (");
        sb.appendln(originalQuery);
        sb.append(") TEMP__1) TEMP__2 WHERE TEMP__2.ROW_NUM > " + (pageSize * (pageNo - 1)) + " AND TEMP__2.ROW_NUM <= " + (pageSize * pageNo));

        return sb.toString();
    }

}
