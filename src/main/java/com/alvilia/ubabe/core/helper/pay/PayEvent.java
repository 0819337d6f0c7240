/*
 * Event posted on EventBus with an order's success_schema text when payment starts.
 */
package com.alvilia.ubabe.core.helper.pay;

public class PayEvent {
    public String message;
    public PayEvent(String message){
        this.message = message;
    }

}
