/*
 * Keeps the inherited getPagingQuery, so queries run unchanged and unpaged.
 */
package any.util.dao.paging;

public class NPagingQueryForNone extends NAbstractPagingQuery {

}
