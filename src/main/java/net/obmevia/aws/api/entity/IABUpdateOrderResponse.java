package net.obmevia.aws.api.entity;

/**
 * Reply of the IABUpdateOrder call (JSON); the screens read its public status and the reply text.
 */
public class IABUpdateOrderResponse extends ApiResponse {
}
