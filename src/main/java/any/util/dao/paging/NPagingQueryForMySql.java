/*
 * Pages a MySQL query with LIMIT offset, size. The joined TEMP__1 starts @ROW_NUM at the offset,
 * so the row numbers continue from it. For example, size 10, page 3 starts @ROW_NUM at 20 and uses
 * LIMIT 20, 10.
 */
package any.util.dao.paging;

import any.util.etc.NStringBuffer;

public class NPagingQueryForMySql extends NAbstractPagingQuery {

    @Override
    public String getPagingQuery(String originalQuery, String pagingSort, int pageSize, int pageNo) {
        String orderByString = super.getOrderByString(pagingSort);

        NStringBuffer sb = new NStringBuffer();
        sb.appendln("SELECT @ROW_NUM := @ROW_NUM + 1 AS ROW_NUM, TEMP__2.* FROM (SELECT @ROW_NUM := " + (pageSize * (pageNo - 1)) + ") TEMP__1, (");
        sb.appendln(originalQuery);
        sb.appendln(") TEMP__2");
        if (orderByString != null && !orderByString.equals(""))
            sb.appendln(orderByString);
        sb.append("LIMIT " + (pageSize * (pageNo - 1)) + ", " + pageSize);

        return sb.toString();
    }

}
