package com.dortelor.mybookslibrary.SearchOnline;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of search results. Pages are numbered from 1.
 */
public class SearchResponse {

    private int page;
    private int totalItems;
    private List<Book> results = new ArrayList<>();

    public SearchResponse(int page, int totalItems) {
        this.page = page;
        this.totalItems = totalItems;
    }

    public int getPage() {
        return page;
    }

    // 41 items at 20 a page make 3 pages.
    public int getTotalPages() {
        return (totalItems + SearchManually.PAGE_SIZE - 1) / SearchManually.PAGE_SIZE;
    }

    public int getTotalItems() {
        return totalItems;
    }

    public List<Book> getResults() {
        return results;
    }
}
