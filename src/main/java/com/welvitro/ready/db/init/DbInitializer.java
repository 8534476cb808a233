/*
 * Single-method contract for preparing the database; DbModule binds it to LiquibaseDbInitializer.
 */
package com.welvitro.ready.db.init;

public interface DbInitializer {
	void initdb();
}
