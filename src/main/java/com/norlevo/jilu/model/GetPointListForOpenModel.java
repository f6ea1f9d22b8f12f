/*
 * Non-generic page holder: a list of Point entities and a Long total.
 */
package com.norlevo.jilu.model;

import com.norlevo.jilu.entity.Point;

import java.util.List;

public class GetPointListForOpenModel {

    public List<Point> list;
    public Long total; // 总数量

}
