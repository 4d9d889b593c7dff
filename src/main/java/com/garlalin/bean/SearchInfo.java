/*
 * Carries a search request: the keyword, plus paging values for which page to fetch and how many
 * items each page holds.
 */
package com.garlalin.bean;

public class SearchInfo {

    private String keyWord;
    private int page;
    /**
     * The name is kept as it stands, and its getter and setter use the same spelling.
     */
    private int pageSise;

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public int getPageSise() {
        return pageSise;
    }

    public void setPageSise(int pageSise) {
        this.pageSise = pageSise;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
