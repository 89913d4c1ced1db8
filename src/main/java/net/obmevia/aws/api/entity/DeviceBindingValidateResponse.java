package net.obmevia.aws.api.entity;

/**
 * Reply of the DeviceBindingValidate call: only its status.
 */
public class DeviceBindingValidateResponse extends ApiResponse {
}
