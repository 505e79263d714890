/*
 * Setup callbacks that BaseTitleActivity.onActivityCreated runs in a fixed order.
 */
package com.zenvotra.common.base;

public interface WidgetDataListener {
    void initParams();

    void setData();

    void setListener();
}
