/*
 * Generic page holder that pairs a list of T with a Long total.
 */
package com.norlevo.jilu.model;

import java.util.List;

// 通用分页模型
public class GetPageBaseModel<T> {

    public List<T> list;
    // 总数量
    public Long total;

}
