/*
 * Pages a query through #GRID_TEMP as the Sybase variant does: the first pageSize * pageNo sorted
 * rows get an IDENTITY(8) ROW_NUM, one page is read back, and the table is dropped.
 */
package any.util.dao.paging;

import any.util.etc.NStringBuffer;

public class NPagingQueryForSybaseAnywhere extends NAbstractPagingQuery {

    @Override
    public String getPagingQuery(String originalQuery, String pagingSort, int pageSize, int pageNo) {
        String orderByString = super.getOrderByString(pagingSort);

        NStringBuffer sb = new NStringBuffer();
        sb.appendln("SET NOCOUNT ON");
        sb.appendln("SELECT TOP " + (pageSize * pageNo) + " ROW_NUM=IDENTITY(8), TEMP__1.* INTO #GRID_TEMP FROM (");
        sb.appendln(originalQuery);
        sb.appendln(") TEMP__1" + (orderByString != null && !orderByString.equals("") ? " " + orderByString : ""));
        // Both bounds are checked here, so size 10, page 3 reads ROW_NUM 21 to 30.
        sb.appendln("SELECT * FROM #GRID_TEMP WHERE ROW_NUM > " + (pageSize * (pageNo - 1)) + " AND ROW_NUM <= " + (pageSize * pageNo) + " ORDER BY ROW_NUM ASC");
        sb.appendln("DROP TABLE #GRID_TEMP");
        sb.append("SET NOCOUNT OFF");

        return sb.toString();
    }

}
