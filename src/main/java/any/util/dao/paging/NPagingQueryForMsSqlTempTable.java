/*
 * Pages a SQL Server query in one batch. The first pageSize * pageNo sorted rows go into
 * #GRID_TEMP with an IDENTITY ROW_NUM from 1, rows past the offset are selected, and the table is
 * dropped. For example, size 10, page 3 copies 30 rows and returns 21 to 30.
 */
package any.util.dao.paging;

import any.util.etc.NStringBuffer;

public class NPagingQueryForMsSqlTempTable extends NAbstractPagingQuery {

    @Override
    public String getPagingQuery(String originalQuery, String pagingSort, int pageSize, int pageNo) {
        String orderByString = super.getOrderByString(pagingSort, "[", "]");

        NStringBuffer sb = new NStringBuffer();
        // Both settings changed here are switched back at the end of the batch.
        sb.appendln("SET NOCOUNT ON;");
        sb.appendln("SET ANSI_WARNINGS OFF;");
        sb.appendln("SELECT IDENTITY(BIGINT, 1, 1) AS ROW_NUM, TEMP__2.* INTO #GRID_TEMP FROM (");
        sb.appendln("SELECT TOP " + (pageSize * pageNo) + " TEMP__1.* FROM (");
        sb.appendln(originalQuery);
        sb.append(") TEMP__1");
        if (orderByString != null && !orderByString.equals(""))
            sb.append(" " + orderByString);
        sb.appendln(") TEMP__2;");
        sb.appendln("SELECT * FROM #GRID_TEMP WHERE ROW_NUM > " + (pageSize * (pageNo - 1)) + " ORDER BY ROW_NUM ASC;");
        sb.appendln("DROP TABLE #GRID_TEMP;");
        sb.appendln("SET NOCOUNT OFF;");
        sb.append("SET ANSI_WARNINGS ON;");

        return sb.toString();
    }

}
