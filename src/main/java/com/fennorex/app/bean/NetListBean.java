/*
 * Carries one page of a paged list reply: the page number and size, the row count over all pages,
 * and that page's items of type T.
 */
package com.fennorex.app.bean;

import java.util.List;

/**
 * One page of a list reply. More pages exist while pageNum * pageSize < total.
 */
public class NetListBean<T> {
    private int pageNum;
    private int pageSize;
    /**
     * For example, pageNum 2 with pageSize 50 gives 100, which is not below a total of 62, so page
     * 2 is the last.
     */
    private int total;
    private List<T> list;

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
