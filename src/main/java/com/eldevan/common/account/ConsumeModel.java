package com.eldevan.common.account;

import java.io.Serializable;

/** One consume or recharge record of the account: productPrice in dou, time yyyy-MM-dd HH:mm:ss. */
public class ConsumeModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public int product_type;
    public String product_id;
    public int productPrice;
    public String time;
}
