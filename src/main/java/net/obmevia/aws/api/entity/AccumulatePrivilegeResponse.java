package net.obmevia.aws.api.entity;

/**
 * Reply of the AccumulatePrivilege call: only its status.
 */
public class AccumulatePrivilegeResponse extends ApiResponse {
}
