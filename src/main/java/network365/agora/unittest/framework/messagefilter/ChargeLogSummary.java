/*
 * Keeps the arguments of one logCharge call as an immutable record, so a test can inspect each
 * charge a filter logged after the filter returns; the fields are set once in the constructor and
 * only read through the getters.
 */
package network365.agora.unittest.framework.messagefilter;

import network365.agora.api.PropertySet;

/**
 * A summary for storing and retrieving information given to the 
 * logCharge() calls in MessageFilterContext.
 */
public class ChargeLogSummary {
	
	private final int serviceId;
	private final String serviceName;
	private final int category;
	private final int units;
	private final PropertySet user;
	private final String info;
	private final PropertySet extendedInfo;
	
	/**
	 * Stores each argument as given, with no null checks; the two PropertySet values are kept by
	 * reference, so later changes to those objects show through getUser and getExtendedInfo.
	 */
	public ChargeLogSummary(
		int serviceId, 
		String serviceName, 
		int category, 
		int units,
		PropertySet user, 
		String info,
		PropertySet extendedInfo) {
		
		this.serviceId = serviceId;
		this.serviceName = serviceName;
		this.category = category;
		this.units = units;
		this.user = user;
		this.info = info;
		this.extendedInfo = extendedInfo;
	}
	
	public int getServiceId() { return serviceId; }
	public String getServiceName() { return serviceName; }
	public int getCategory() { return category; }
	public int getUnits() { return units; }
	public PropertySet getUser() { return user; }
	public String getInfo() { return info; }
	public PropertySet getExtendedInfo() { return extendedInfo; }
}
