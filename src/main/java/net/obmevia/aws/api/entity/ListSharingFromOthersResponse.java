package net.obmevia.aws.api.entity;

/**
 * Reply of the ListSharingFromOthers call: only its status.
 */
public class ListSharingFromOthersResponse extends ListAclsResponse {
}
