/*
 * Fills the response's member list through ItemSaxHandler, given the item tag "member": newItem
 * starts a Member, fillItem sets its fields by element name through fill, and addItem appends it.
 * No readField override exists here, so fields outside members are left to the base class.
 */
package net.obmevia.aws.api.sax.home;

import net.obmevia.aws.api.entity.home.Member;
import net.obmevia.aws.api.entity.home.response.ListattachablememberResponse;
import net.obmevia.aws.api.sax.ItemSaxHandler;

/**
 * Reads the <listattachablemember> reply into a ListattachablememberResponse.
 */
public class Listattachablemember extends ItemSaxHandler<Member> {
	private final ListattachablememberResponse response;

	public Listattachablemember() {
		this(new ListattachablememberResponse());
	}

	private Listattachablemember(ListattachablememberResponse response) {
		super(response, "member");
		this.response = response;
	}

	@Override
	protected Member newItem() {
		return new Member();
	}

	@Override
	protected void fillItem(Member item, String name, String value) {
		fill(item, name, value);
	}

	@Override
	protected void addItem(Member item) {
		response.getMember().add(item);
	}
}
