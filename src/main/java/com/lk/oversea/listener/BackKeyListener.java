/*
 * Contract for intercepting the back key; true consumes the event.
 */
package com.lk.oversea.listener;

public interface BackKeyListener {

    /**
     * 按返回键
     *
     * @return true则拦截事件，false交给系统处理
     */
    public boolean onBackKey();
}
