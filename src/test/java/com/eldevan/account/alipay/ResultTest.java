/*
 * Checks that Result picks resultStatus and memo out of an answer made of key={value} fields
 * separated by semicolons.
 */
package com.eldevan.account.alipay;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResultTest {
    @Test
    public void readsStatusAndMemoOfPayAnswer() {
        Result r = new Result("resultStatus={6001};memo={操作已经取消。};result={}");
        assertEquals("6001", r.getResultStatus());
        assertEquals("操作已经取消。", r.getMemo());
        r = new Result("resultStatus={9000};result={partner=\"x\"&success=\"true\"}");
        assertEquals("9000", r.getResultStatus());
        // The second answer has no memo field, so getMemo yields an empty string, not null.
        assertEquals("", r.getMemo());
    }
}
