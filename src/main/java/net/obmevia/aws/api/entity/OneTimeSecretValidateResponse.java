package net.obmevia.aws.api.entity;

/**
 * Reply of the OneTimeSecretValidate call: only its status.
 */
public class OneTimeSecretValidateResponse extends ApiResponse {
}
