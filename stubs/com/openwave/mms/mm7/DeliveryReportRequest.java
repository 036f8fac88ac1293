// Stand-in for the MM7 SDK (no registry serves it): only the members Agora calls.
package com.openwave.mms.mm7;

import java.util.Calendar;

/**
 * DeliveryReportReq: how delivery of a submitted message ended (MMStatus Retrieved, Expired, ...).
 */
public class DeliveryReportRequest extends ReportRequest {

    String getName() {
        return "DeliveryReportReq";
    }

    String getDateElement() {
        return "Date";
    }

    public Calendar getDate() {
        return date;
    }
}
