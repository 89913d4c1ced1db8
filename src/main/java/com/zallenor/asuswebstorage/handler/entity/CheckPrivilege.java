package com.zallenor.asuswebstorage.handler.entity;

import android.content.Context;

import com.zallenor.asuswebstorage.utility.ConfigUtility;

public class CheckPrivilege 
{
	String userId = null;
	String contributor	= null;	// 接受分享者
	String owner		= null;	// 分享者
	public String privilege	= null;	// 權限
	public String entityModeContributor = null;
	public String entityModeTeamMember = null;
	
	public boolean canCreate	= false;
	public boolean canRead		= false;
	public boolean canWrite		= false;
	public boolean canDel		= false;

	

	// 沒指定分享者或自己的項目 : 全部權限
	// A ----> B的 ( 可以看到 B分享A給 )	 : -RWD 
	// A ----> C (可以看到B分享A又分享給C的) : --WD
	public CheckPrivilege(String userId, String contributor, String owner, String privilege)
	{
		// A null or blank userId leaves the field null, but the branches below still call
		// userId.equals, so a null userId with owner or contributor set throws.
		if(userId != null && userId.trim().length() > 0)
			this.userId = userId;
		
		this.contributor = contributor;
		this.owner = owner;

		this.privilege = privilege;
	
		if(privilege != null && privilege.length() > 0)
		{
			// Only the local parameter is reassigned; the field keeps the contributor as passed.
			if (contributor == null || contributor.trim().length() == 0)
				contributor = owner;
			
			// Privilege is parsed as hex; a non-hex string throws NumberFormatException. Example:
			// "F4" gives 0xF4, so bits 7..4 are 1111 and bits 3..0 are 0100.
			int priv = Integer.parseInt(privilege, 16);
			if ((owner == null && contributor == null) || (owner != null && owner.trim().length() > 0 && userId.equals(owner)) || ((contributor == null || contributor.trim().length() == 0) && (owner == null || owner.trim().length() == 0)))
			{
				//沒指定分享者的情況，或是自己看自己的 : 全部權限
				setToItemOwner();
			}
			else if (contributor != null && contributor.trim().length() > 0 && userId.equals(contributor))
			{
				// the user is the contributor: use the upper four bits
				this.canCreate	= ((priv >> 7)&0x01) == 0x01;
				// Contributor case reads bits 7..4 as create, read, write, delete. With 0xF4 all
				// four are true.
				this.canRead	= ((priv >> 6)&0x01) == 0x01;
				this.canWrite	= ((priv >> 5)&0x01) == 0x01;
				this.canDel		= ((priv >> 4)&0x01) == 0x01;
			}
			else if(owner != null && owner.trim().length() > 0 && contributor != null && contributor.trim().length() > 0 && !userId.equals(owner) && (contributor.equals(owner) || !contributor.equals(owner)) )  // CCCC(ALL) B-----> C
			{
				this.canCreate	= ((priv >> 7)&0x01) == 0x01;
				// This branch keeps bit 7 for create but reads read, write and delete from the low
				// bits 2..0.
				this.canRead	= ((priv >> 2)&0x01) == 0x01;
				this.canWrite	= ((priv >> 1)&0x01) == 0x01;
				this.canDel		= ((priv     )&0x01) == 0x01;
			}
			else
			{	//  A ----> B的 ( 可以看到 B分享A給 ) : -RWD 
				//  A ----> C (可以看到B分享A又分享給C的) : --WD
				this.canCreate	= ((priv >> 3)&0x01) == 0x01;
				this.canRead	= ((priv >> 2)&0x01) == 0x01;
				this.canWrite	= ((priv >> 1)&0x01) == 0x01;
				this.canDel		= ((priv     )&0x01) == 0x01;
			}
		}
		else
		{
			// No privilege string means full rights.
			setToItemOwner();
		}
	}
	
	/**
	 * Also works out the entity modes the privilege code stands for (see the privilegeToEntityMode*
	 * methods).
	 */
	public CheckPrivilege(Context context, String userId, String contributor, String owner, String privilege)
	{
		this(userId, contributor, owner, privilege);
		this.entityModeContributor = privilegeToEntityModeContributor(context, privilege);
		this.entityModeTeamMember = privilegeToEntityModeTeamMember(context, privilege);
	}

	/**
	 * The contributor's entity mode for a member privilege code, as the share member options set
	 * them: "ff" can edit, "44" can download, "f2" and "f4" can edit but not share. Any other code
	 * gives null.
	 */
	public static String privilegeToEntityModeContributor(Context context, String privilege)
	{
		if ("ff".equalsIgnoreCase(privilege))
			return ConfigUtility.getCanEditPermission(context);
		if ("44".equalsIgnoreCase(privilege))
			return ConfigUtility.getCanDownloadPermission(context);
		if ("f2".equalsIgnoreCase(privilege) || "f4".equalsIgnoreCase(privilege))
			return ConfigUtility.getCanEditNotSharePermission(context);
		return null;
	}

	/**
	 * The team members' entity mode for a member privilege code: "ff" can edit, "44" can download,
	 * "f2" upload only, "f4" (private edit) read only. Any other code gives null.
	 */
	public static String privilegeToEntityModeTeamMember(Context context, String privilege)
	{
		if ("ff".equalsIgnoreCase(privilege))
			return ConfigUtility.getCanEditPermission(context);
		if ("44".equalsIgnoreCase(privilege))
			return ConfigUtility.getCanDownloadPermission(context);
		if ("f2".equalsIgnoreCase(privilege))
			return ConfigUtility.getUploadOnlyPermission(context);
		if ("f4".equalsIgnoreCase(privilege))
			return ConfigUtility.getReadOnlyPermission(context);
		return null;
	}

	private void setToItemOwner()
	{
		canCreate = true;
		canRead = true;
		canWrite = true;
		canDel = true;
	}
}
