package net.obmevia.aws.api.entity;

/**
 * Reply of the ListMerchandise call: only its status.
 */
public class ListMerchandiseResponse extends ApiResponse {
}
