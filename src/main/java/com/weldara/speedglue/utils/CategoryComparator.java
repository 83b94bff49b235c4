/*
 * Compares by getCategoryOrder alone. Since Collections.sort is stable, categories with equal
 * orders keep the order they came in.
 */
package com.weldara.speedglue.utils;

import com.weldara.speedglue.beans.Category;

import java.util.Comparator;

/**
 * Orders categories by their category order, lowest first.
 */
public class CategoryComparator implements Comparator<Category> {

    @Override
    public int compare(Category lhs, Category rhs) {
        return lhs.getCategoryOrder().compareTo(rhs.getCategoryOrder());
    }
}
