/*
 * One page of the gold-bean history.
 */
package com.belnonex.gameguider.model;

import java.util.ArrayList;
import java.util.List;

/** One page of the gold-bean log (getGoldBeanLog). */
public class GoldBeanLogList {

    private List<GoldBeanLog> log = new ArrayList<GoldBeanLog>();
    /**
     * A boxed Integer starting at 0, so an answer without hasnext reads as the last page instead
     * of null.
     */
    private Integer hasnext = 0;

    public List<GoldBeanLog> getLog() {
        return log;
    }

    public Integer getHasnext() {
        return hasnext;
    }
}
