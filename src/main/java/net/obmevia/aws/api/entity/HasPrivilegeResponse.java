package net.obmevia.aws.api.entity;

/**
 * Reply of the HasPrivilege call: only its status.
 */
public class HasPrivilegeResponse extends ApiResponse {
}
