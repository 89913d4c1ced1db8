package net.obmevia.aws.api.entity;

/**
 * Reply of the ListSharingToOthers call: only its status.
 */
public class ListSharingToOthersResponse extends ListAclsResponse {
}
