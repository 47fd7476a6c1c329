/*
 * Pages a Sybase query through #GRID_TEMP. SELECT TOP pageSize * pageNo copies the sorted rows
 * with an IDENTITY(8) ROW_NUM, then rows above pageSize * (pageNo - 1) are returned in ROW_NUM
 * order. For example, size 10, page 3 copies 30 rows and returns 21 to 30 before the table is
 * dropped.
 */
package any.util.dao.paging;

import any.util.etc.NStringBuffer;

public class NPagingQueryForSybase extends NAbstractPagingQuery {

    @Override
    public String getPagingQuery(String originalQuery, String pagingSort, int pageSize, int pageNo) {
        String orderByString = super.getOrderByString(pagingSort);

        NStringBuffer sb = new NStringBuffer();
        sb.appendln("SET NOCOUNT ON");
        sb.appendln("SELECT TOP " + (pageSize * pageNo) + " ROW_NUM=IDENTITY(8), TEMP__1.* INTO #GRID_TEMP FROM (");
        sb.appendln(originalQuery);
        sb.appendln(") TEMP__1" + (orderByString != null && !orderByString.equals("") ? " " + orderByString : ""));
        sb.appendln("SELECT * FROM #GRID_TEMP WHERE ROW_NUM > " + (pageSize * (pageNo - 1)) + " ORDER BY ROW_NUM ASC");
        sb.appendln("DROP TABLE #GRID_TEMP");
        sb.append("SET NOCOUNT OFF");

        return sb.toString();
    }

}
