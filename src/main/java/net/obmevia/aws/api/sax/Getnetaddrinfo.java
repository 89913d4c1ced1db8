/*
 * Reads a network address reply. Each addressinfo element becomes an Addressinfo that is passed to
 * the response when it closes; elements outside it fall to ItemSaxHandler's readField, which reads
 * only status.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.Addressinfo;
import net.obmevia.aws.api.entity.GetnetaddrinfoResponse;

/**
 * Reads the <getnetaddrinfo> reply into a GetnetaddrinfoResponse.
 */
public class Getnetaddrinfo extends ItemSaxHandler<Addressinfo> {
	private final GetnetaddrinfoResponse response;

	public Getnetaddrinfo() {
		this(new GetnetaddrinfoResponse());
	}

	private Getnetaddrinfo(GetnetaddrinfoResponse response) {
		super(response, "addressinfo");
		this.response = response;
	}

	@Override
	protected Addressinfo newItem() {
		return new Addressinfo();
	}

	@Override
	protected void fillItem(Addressinfo item, String name, String value) {
		fill(item, name, value);
	}

	@Override
	protected void addItem(Addressinfo item) {
		// Called once for each closing block, so the response receives every one in turn.
		response.setAddressinfo(item);
	}
}
