/*
 * Holds the page size, sort string and page number that drive paging, plus two short codes,
 * downloadMode and type. The explicit-argument constructors set both codes to 0. The NSingleData
 * constructor reads the _PAGING_*_ and _DOWNLOAD_MODE_ keys and falls back to a default for any
 * unparseable value instead of throwing.
 */
package any.util.dao.paging;

import any.core.dataset.NSingleData;

/**
 * {@link NPagingInfo}
 */
public class NPagingInfo {

    public final short downloadMode;
    public final short type;
    public final int size;
    public final String sort;
    /**
     * Only no is mutable; constructors that don't take it leave it at Java's default of 0.
     */
    public int no;

    /**
     * Constructor with size only.
     * @param size
     */
    public NPagingInfo(int size) {
        this.downloadMode = 0;
        this.type = 0;
        this.size = size;
        this.sort = null;
    }

    /**
     * Constructor with size and sort.
     * @param size
     * @param sort
     */
    public NPagingInfo(int size, String sort) {
        this.downloadMode = 0;
        this.type = 0;
        this.size = size;
        this.sort = sort;
    }

    /**
     * Constructor with size and no.
     * @param size
     * @param no
     */
    public NPagingInfo(int size, int no) {
        this.downloadMode = 0;
        this.type = 0;
        this.size = size;
        this.sort = null;
        this.no = no;
    }

    /**
     * Constructor with size, sort and no.
     * @param size
     * @param sort
     * @param no
     */
    public NPagingInfo(int size, String sort, int no) {
        this.downloadMode = 0;
        this.type = 0;
        this.size = size;
        this.sort = sort;
        this.no = no;
    }

    /**
     * Constructor with {@code _PAGING_*_} values.
     * @param pagingInfo
     */
    public NPagingInfo(NSingleData pagingInfo) {
        this.downloadMode = getDownloadMode(pagingInfo.getString("_DOWNLOAD_MODE_"));
        this.type = getType(pagingInfo.getString("_PAGING_TYPE_"));
        int size;
        // A missing or non-numeric _PAGING_SIZE_ makes size -1, for which getPageCount returns -1.
        try {
            size = Integer.parseInt(pagingInfo.getString("_PAGING_SIZE_"), 10);
        } catch (Exception e) {
            size = -1;
        }
        this.size = size;
        this.sort = pagingInfo.getString("_PAGING_SORT_");
        // A missing or non-numeric _PAGING_NO_ gives page 0.
        try {
            this.no = Integer.parseInt(pagingInfo.getString("_PAGING_NO_"), 10);
        } catch (Exception e) {
            this.no = 0;
        }
    }

    private short getDownloadMode(String downloadModeString) {
        try {
            return Short.parseShort(downloadModeString, 10);
        } catch (Exception e) {
            return 0;
        }
    }

    private short getType(String typeString) {
        try {
            return Short.parseShort(typeString, 10);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Rounds totalCount / size up. 25 rows at size 10 give (24 / 10) + 1 = 3 pages. 0 rows give
     * (-1 / 10) + 1 = 1, because integer division truncates toward zero. A size of 0 or less
     * returns -1 before dividing.
     */
    public int getPageCount(int totalCount) {
        if (size <= 0) {
            return -1;
        }

        return ((totalCount - 1) / size) + 1;
    }

    public NPagingInfo setNo(int no) {
        this.no = no;
        return this;
    }

}
