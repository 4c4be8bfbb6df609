// Stands in for BRVAH (BaseRecyclerViewAdapterHelper, not on Maven Central): the convert member of BaseQuickAdapter.
package com.chad.library.adapter.base;

/**
 * Declared in Java so that an adapter may override convert with nullable or non-null parameter types.
 */
public interface ItemConverter<K, T> {
    /** Binds one item to its row. */
    void convert(K helper, T item);
}
