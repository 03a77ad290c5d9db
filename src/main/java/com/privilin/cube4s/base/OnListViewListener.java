/*
 * Callback pair a list view uses to ask its owner to reload or append data.
 */
package com.privilin.cube4s.base;

/**
 * 这是刷新接口
 */
public interface OnListViewListener {  
    void onRefresh();  
  
    void onLoadMore();  
}
