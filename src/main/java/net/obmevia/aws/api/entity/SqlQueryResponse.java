package net.obmevia.aws.api.entity;

/**
 * Reply of the SqlQuery call: only its status.
 */
public class SqlQueryResponse extends FulltextQueryResponse {
}
