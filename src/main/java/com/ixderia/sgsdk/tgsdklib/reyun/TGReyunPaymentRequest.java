/*
 * Payment request for /receive/rest/payment. getContext copies each non-null payment field into
 * the context map, and then the logged-in parent adds serverid and level.
 */
package com.ixderia.sgsdk.tgsdklib.reyun;

import java.util.HashMap;

public class TGReyunPaymentRequest extends TGReyunLoggedinRequest {

    /**
     * An empty transactionid is still sent, since only null fields are skipped.
     */
    public String transactionid      = "";
    public String paymenttype        = "unknow";
    public String currencytype       = "CNY";
    public String currencyamount     = "0";
    public String virtualcoinamount  = "0";
    public String iapname            = "unknow";
    public String iapamount          = "0";

    @Override
    public String getLocation() {
        return "/receive/rest/payment";
    }

    @Override
    public HashMap<String, String> getContext() {
        if (transactionid != null) {
            _context.put("transactionid", transactionid);
        }

        if (paymenttype != null) {
            _context.put("paymenttype", paymenttype);
        }

        if (currencytype != null) {
            _context.put("currencytype", currencytype);
        }

        if (currencyamount != null) {
            _context.put("currencyamount", currencyamount);
        }

        if (virtualcoinamount != null) {
            _context.put("virtualcoinamount", virtualcoinamount);
        }

        if (iapname != null) {
            _context.put("iapname", iapname);
        }

        if (iapamount != null) {
            _context.put("iapamount", iapamount);
        }

        // Fields keep their defaults unless callers assign them; for example, currencytype stays
        // CNY.
        return super.getContext();
    }
}
