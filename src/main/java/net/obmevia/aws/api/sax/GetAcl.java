/*
 * Reads an ACL reply. Each acl element becomes an Acl that is filled field by field and appended
 * to the response's list when it closes, and elements outside any acl are reply fields set by
 * readField.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.api.entity.GetAclResponse;

/**
 * Reads the <getacl> reply into a GetAclResponse.
 */
public class GetAcl extends ItemSaxHandler<Acl> {
	private final GetAclResponse response;

	public GetAcl() {
		this(new GetAclResponse());
	}

	private GetAcl(GetAclResponse response) {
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
		response.getAcls().add(item);
	}

	/** Sets the reply field the element names. */
	@Override
	protected void readField(String name, String value) {
		// Replaces ItemSaxHandler's readField and handles status here; super is not called, so any
		// name missing from this chain is dropped.
		if ("status".equals(name)) {
			response.setStatus(toInt(value));
		} else if ("sharecode".equals(name)) {
			response.setSharecode(value);
		} else if ("expiredtime".equals(name)) {
			response.setExpiredtime(value);
		} else if ("folderquota".equals(name)) {
			response.setFolderquota(toLong(value));
		} else if ("isgroupaware".equals(name)) {
			response.setIsgroupaware(toInt(value));
		} else if ("ispasswordneeded".equals(name)) {
			response.setIspasswordneeded(toInt(value));
		} else if ("shareforuserid".equals(name)) {
			// Each shareforuserid element appends one value, so repeated elements build a list in
			// reply order.
			response.getShareforuserid().add(value);
		} else if ("nonmemberprivilege".equals(name)) {
			response.setNonMemberPrivilege(value);
		} else if ("isbulletin".equals(name)) {
			response.setBulletin(toBoolean(value));
		}
	}
}
