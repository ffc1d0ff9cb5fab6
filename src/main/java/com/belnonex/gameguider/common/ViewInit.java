/*
 * Splits screen setup into four callbacks, so that every screen fills in the same skeleton.
 */
package com.belnonex.gameguider.common;

/**
 * The steps a screen goes through when it is built: find the views, prepare the data, fill the
 * views and attach the listeners.
 */
public interface ViewInit {

    void initViewFromXML();

    void initData();

    void fillView();

    void initListener();
}
