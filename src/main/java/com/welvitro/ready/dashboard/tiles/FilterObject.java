/*
 * Carries the filter a tile passes to its overlays: ids, a date range with its range label, and
 * LoadUI show/hide flags. `clone` copies every field and gives the clone its own `Date` objects,
 * so changing the clone's dates leaves the original untouched.
 */
package com.welvitro.ready.dashboard.tiles;

import java.util.Date;

public class FilterObject implements Cloneable {
	public String projectId;
	public String testSuiteId;
	public String scanName;

	public String requestId;

	public Date startDate;
	public Date endDate;
	public String selectedRange;

	//LoadUI
	public boolean showFailed;
	public boolean showPassed;
	public boolean showUnknown;

	//LoadUI Components
	public boolean showAvg;
	public boolean showDuration;
	public boolean showFailures;

	/**
	 * A null date stays null instead of failing on `clone`.
	 */
	private static Date cloneDate(Date date) {
		return date == null ? null : (Date) date.clone();
	}

	@Override
	public FilterObject clone() {
		FilterObject cloned = new FilterObject();
		cloned.projectId = projectId;
		cloned.testSuiteId = testSuiteId;
		cloned.scanName = scanName;
		cloned.startDate = cloneDate(startDate);
		cloned.endDate = cloneDate(endDate);
		cloned.selectedRange = selectedRange;
		cloned.showFailed = showFailed;
		cloned.showPassed = showPassed;
		cloned.showUnknown = showUnknown;
		cloned.requestId = requestId;
		cloned.showAvg = showAvg;
		cloned.showDuration = showDuration;
		cloned.showFailures = showFailures;
		return cloned;
	}
}
