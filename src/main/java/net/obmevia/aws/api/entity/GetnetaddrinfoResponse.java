/*
 * Holds the address information of the reply as one Addressinfo object, which is null unless set.
 */
package net.obmevia.aws.api.entity;

/**
 * Reply of the Getnetaddrinfo call.
 */
public class GetnetaddrinfoResponse extends ApiResponse {
	private Addressinfo addressinfo;

	public Addressinfo getAddressinfo() {
		return addressinfo;
	}

	public void setAddressinfo(Addressinfo addressinfo) {
		this.addressinfo = addressinfo;
	}
}
