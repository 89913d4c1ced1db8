package net.obmevia.aws.api.entity;

/**
 * Reply of the SetUserAgreement call: only its status.
 */
public class SetUserAgreementResponse extends ApiResponse {
}
