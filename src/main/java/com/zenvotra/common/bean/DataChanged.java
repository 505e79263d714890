/*
 * Holds one value of any type as an event payload, read through getMsg.
 */
package com.zenvotra.common.bean;

/**
 * EventBus事件：数据变化通知，msg为携带的数据
 */
public class DataChanged<T> {

    private T msg;

    public DataChanged(T msg) {
        this.msg = msg;
    }

    public T getMsg() {
        return msg;
    }
}
