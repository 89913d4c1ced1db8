/*
 * Reuses FulltextQuery's parsing unchanged and only hands it a SqlQueryResponse to fill.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.SqlQueryResponse;

/**
 * Reads the <sqlquery> reply into a SqlQueryResponse.
 */
public class SqlQuery extends FulltextQuery {
	public SqlQuery() {
		super(new SqlQueryResponse());
	}
}
