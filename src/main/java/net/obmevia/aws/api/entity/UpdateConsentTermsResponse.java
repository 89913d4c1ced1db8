package net.obmevia.aws.api.entity;

/**
 * Reply of the consent-terms update (JSON); the caller reads the reply text.
 */
public class UpdateConsentTermsResponse extends ApiResponse {
}
