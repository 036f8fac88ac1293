/*
 * A message filter whose charge amount and labels come from setters; onMessage logs one charge
 * through the filter context and lets the message through.
 */
package network365.agora.messagefilter.sms.chargesender;

import network365.agora.api.Message;
import network365.agora.api.Prop;
import network365.agora.api.PropertySet;
import network365.agora.api.server.MessageFilter;
import network365.agora.api.server.MessageFilterContext;

/**
 * Charges the sender of every message it sees: it writes one charge log
 * entry, for the first originator, and passes the message on unchanged.
 */
public class ChargeSenderFilter implements MessageFilter {

    /**
     * The numbers stay zero and the strings empty until set; the Integer setters fail on null.
     */
    private int serviceId;
    private String serviceName = "";
    private int category;
    private int units;
    private String info = "";

    public ChargeSenderFilter() { }

    public void setServiceId(Integer serviceId) {
        this.serviceId = serviceId.intValue();
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setCategory(Integer category) {
        this.category = category.intValue();
    }

    public void setUnits(Integer units) {
        this.units = units.intValue();
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int onMessage(Message msg, MessageFilterContext ctx) {
        PropertySet sender = null;
        PropertySet[] from = (PropertySet[]) msg.getProperty(Prop.FROM);
        if (from != null && from.length > 0)
            sender = from[0];
        // Without a FROM array, or with an empty one, the charge is still logged, with a null
        // sender.
        ctx.logCharge(serviceId, serviceName, category, units, sender, info, null);
        // PASS is returned whatever the message, so this filter never holds a message back.
        return PASS;
    }
}
