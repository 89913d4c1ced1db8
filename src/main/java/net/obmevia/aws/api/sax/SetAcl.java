/*
 * Gives ItemSaxHandler the item tag "acl" together with hooks that create an Acl, fill it from a
 * child element by name, and append it to the response's list. Elements outside items are handled
 * by readField here, which stores the share settings as raw text and the status as an int.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.api.entity.SetAclResponse;

/**
 * Reads the <setacl> reply into a SetAclResponse.
 */
public class SetAcl extends ItemSaxHandler<Acl> {
	private final SetAclResponse response;

	public SetAcl() {
		this(new SetAclResponse());
	}

	private SetAcl(SetAclResponse response) {
		super(response, "acl");
		this.response = response;
	}

	@Override
	protected Acl newItem() {
		return new Acl();
	}

	@Override
	protected void fillItem(Acl item, String name, String value) {
		fill(item, name, value);
	}

	@Override
	protected void addItem(Acl item) {
		// Appends, so the list keeps Acl entries in the order this hook is called.
		response.getAcls().add(item);
	}

	/** Sets the reply field the element names. */
	@Override
	protected void readField(String name, String value) {
		if ("status".equals(name)) {
			response.setStatus(toInt(value));
		} else if ("sharecode".equals(name)) {
			response.setShareCode(value);
		} else if ("expiredtime".equals(name)) {
			response.setExpiredTime(value);
		} else if ("isgroupaware".equals(name)) {
			response.setIsGroupaAware(value);
		} else if ("ispasswordneeded".equals(name)) {
			response.setIsPassWordNeeded(value);
		} else if ("nonmemberprivilege".equals(name)) {
			response.setNonMemberPrivilege(value);
		} else if ("invaliduserid".equals(name)) {
			// invaliduserid may repeat and each occurrence is appended: two elements with values a
			// and b give the list [a, b].
			response.getInvalidUserId().add(value);
		}
	}
}
