package com.telvelin.cecommon.data;

/**
 * An order's status code plus return code and message; toString quotes both strings and appends
 * the status.
 */
public class OrderStatus {
    public String return_code;
    public String return_msg;
    public int status;

    @Override
    public String toString() {
        return "OrderStatus{" +
                "return_code='" + return_code + '\'' +
                ", return_msg='" + return_msg + '\'' +
                ", status=" + status +
                '}';
    }


}
