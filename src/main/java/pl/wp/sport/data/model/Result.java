/*
 * Generic page of results carrying the total item count, page number and page size, as returned by
 * Opinion.fromJson. getEmpty gives a page with an empty list and all numbers zero, and
 * getPageCount derives the number of pages from count and pageSize.
 */
package pl.wp.sport.data.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Result<T> implements Serializable {

    protected List<T> results;

    protected int count;

    protected int page;

    protected int pageSize;

    public static <E> Result<E> getEmpty() {
        return new Result<>(new ArrayList<E>(), 0, 0, 0);
    }

    public Result(final List<T> results, final int count, final int page, final int pageSize) {
        this.results = results;
        this.count = count;
        this.page = page;
        this.pageSize = pageSize;
    }

    public int getCount() {
        return count;
    }

    public int getPage() {
        return page;
    }

    /**
     * Zwraca ilość pozycji na stronę.
     */
    public int getPageSize() {
        return pageSize;
    }

    public List<T> getResults() {
        return results;
    }

    /**
     * Zwraca maksymalnie dostępną ilość stron.
     */
    public int getPageCount() {
        // A page size of zero returns 0 instead of dividing by zero.
        if (count == 0 || pageSize == 0) {
            return 0;
        } else {
            // Ceiling division: a count of 25 with a page size of 10 gives 2 + 1 = 3, while a
            // count of 20 gives exactly 2.
            return count / pageSize + (count % pageSize == 0 ? 0 : 1);
        }
    }
}
