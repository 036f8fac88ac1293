// Stand-in for the MM7 SDK (no registry serves it): only the members Agora calls.
package com.openwave.mms.mm7;

import java.util.Calendar;

/**
 * ReadReplyReq: a recipient's read report (MMStatus Read, Deleted or Indeterminate).
 */
public class ReadReplyRequest extends ReportRequest {

    String getName() {
        return "ReadReplyReq";
    }

    String getDateElement() {
        return "TimeStamp";
    }

    public Calendar getTimeStamp() {
        return date;
    }
}
