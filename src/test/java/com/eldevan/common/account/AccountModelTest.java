/*
 * Checks the thresholds of setLevel and that it both returns the level and stores it in
 * memberShipLev: 0–159 gives 0, 160–998 gives 1, 999–1998 gives 2, and 1999 or more gives 3.
 */
package com.eldevan.common.account;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AccountModelTest {

    @Test
    public void setLevelThresholds() {
        AccountModel m = new AccountModel();
        int[][] cases = { { 0, 0 }, { 159, 0 }, { 160, 1 }, { 998, 1 }, { 999, 2 }, { 1998, 2 }, { 1999, 3 }, { 5000, 3 } };
        for (int[] c : cases) {
            assertEquals("yuan " + c[0], c[1], m.setLevel(c[0]));
            assertEquals(c[1], m.memberShipLev);
        }
    }
}
