/*
 * Contract for a platform payment adapter, invoked by reflection in PaymentHelper.
 */
package com.ixderia.thirdparty.payment;

public interface IPaymentHelper {  
	void pay(String productid, String orderid, String params, int callback) ;
}
