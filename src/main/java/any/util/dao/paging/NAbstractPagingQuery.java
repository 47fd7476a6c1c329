/*
 * Builds SQL text that wraps a caller's query as a derived table named TEMP__1 for counting,
 * sorting and paging. Subclasses override getPagingQuery with database-specific row windows and
 * reuse getOrderByString to turn a request sort string into an ORDER BY clause.
 */
package any.util.dao.paging;

import any.util.etc.NStringBuffer;

/**
 * {@link NAbstractPagingQuery}<br />
 * DBMS 고유의 페이징 기능을 사용하지 않습니다.
 */
public abstract class NAbstractPagingQuery {

    /**
     * Counts the rows the query would return by wrapping it in COUNT(1), so the single result
     * column is always TOTAL_COUNT.
     */
    public String getCountQuery(String originalQuery) {
        NStringBuffer sb = new NStringBuffer();
        sb.appendln("SELECT COUNT(1) AS TOTAL_COUNT FROM (");
        sb.appendln(originalQuery);
        sb.append(") TEMP__1");
        return sb.toString();
    }

    /**
     * Adds ordering without limiting rows; when no sort item survives parsing the outer SELECT
     * gets no ORDER BY.
     */
    public String getSortingQuery(String originalQuery, String pagingSort) {
        String orderByString = getOrderByString(pagingSort);

        NStringBuffer sb = new NStringBuffer();
        sb.appendln("SELECT TEMP__1.* FROM (");
        sb.appendln(originalQuery);
        sb.append(") TEMP__1" + (orderByString == null ? "" : " " + orderByString));

        return sb.toString();
    }

    /**
     * The default returns the query untouched, so no row window is applied.
     */
    public String getPagingQuery(String originalQuery, String pagingSort, int pageSize, int pageNo) {
        return originalQuery;
    }

    public String getOrderByString(String pagingSort) {
        return getOrderByString(pagingSort, "", "");
    }

    /**
     * Parses comma-separated NAME or NAME:TYPE items. For example, "NAME:desc, AGE" with "[" and
     * "]" becomes "ORDER BY [NAME] DESC, [AGE] ASC". Any type other than DESC, in any case,
     * becomes ASC. Returns null for null or empty input, or when every item is rejected.
     */
    public String getOrderByString(String pagingSort, String columnNamePrefix, String columnNameSuffix) {
        if (pagingSort == null || pagingSort.equals(""))
            return null;

        StringBuffer sb = new StringBuffer();

        String[] sortItems = pagingSort.split(",");
        int itemCount = sortItems.length;

        for (int i = 0; i < itemCount; i++) {
            String sortName = null;
            String sortType = null;

            if (sortItems[i].indexOf(":") == -1) {
                sortName = sortItems[i].trim();
                sortType = "ASC";
            } else {
                String nameAndType[] = sortItems[i].split(":", 2);
                sortName = nameAndType[0].trim();
                sortType = nameAndType[1].trim();
            }
            // Sort items come from the request, so only plain column names are accepted
            if (!isSafeSortName(sortName))
                continue;
            sb.append(sb.length() == 0 ? "ORDER BY" : ",");
            sb
              .append(" ")
              .append(columnNamePrefix)
              .append(sortName)
              .append(columnNameSuffix)
              .append(" ");
            sb.append(sortType.equalsIgnoreCase("DESC") ? "DESC" : "ASC");
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    private static boolean isSafeSortName(String sortName) {
        if (sortName.length() == 0)
            return false;
        for (int i = 0; i < sortName.length(); i++) {
            char c = sortName.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_' && c != '.')
                return false;
        }
        return true;
    }

}
