package net.obmevia.aws.api.entity;

/**
 * Reply of the ListAclFromOthers call: only its status.
 */
public class ListAclFromOthersResponse extends ListAclsResponse {
}
