/*
 * Adds queries to a repository that return entities inside a date range, narrowed by extra filter
 * values.
 */
package com.welvitro.ready.db.repository;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface FilterableRepository<ENTITY, KEY> extends Repository<ENTITY, KEY>
{
	/**
	 * Filter values given here carry no names, so their order counts.
	 */
	List<ENTITY> findBetweenDatesBy(Date startDate, Date endDate, Object... filterValues);

	/**
	 * Filter values given here are keyed by name instead of by position.
	 */
	List<ENTITY> findBetweenDatesBy(Date startDate, Date endDate, Map<String, Object> filterValues);
}
