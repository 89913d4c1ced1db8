package net.obmevia.aws.api.sax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import net.obmevia.aws.api.entity.BrowseFolderResponse;
import net.obmevia.aws.api.entity.FileInfo;
import net.obmevia.aws.api.entity.FindPropfindResponse;
import net.obmevia.aws.api.entity.FinishBinaryUploadResponse;
import net.obmevia.aws.api.entity.FolderInfo;
import net.obmevia.aws.api.entity.GetAclResponse;
import net.obmevia.aws.api.entity.GetEntryInfoResponse;
import net.obmevia.aws.api.entity.GetShareCodeResponse;
import net.obmevia.aws.api.entity.InitBinaryUploadResponse;
import net.obmevia.aws.api.entity.ObtainTokenResponse;
import net.obmevia.aws.api.entity.RequestTokenResponse;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The replies the login, browse, entry-info, upload and share jobs read, in the shapes of
 * /work/tools/api-replies.md. Parsed with the JDK's SAX parser, the same handler the app hands to
 * android.util.Xml.
 */
public class XmlRepliesTest {
	private static <T extends BaseSaxHandler> T parse(String xml, T handler) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader(xml)));
		return handler;
	}

	@Test
	public void tokenReplyGivesRelaysPlanAndTeam() throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><aaa><status>0</status><userid>amy</userid>"
				+ "<token>tk1</token><inforelay>ir01.storage.example</inforelay><webrelay>w01.storage.example</webrelay>"
				+ "<sharegroup>1</sharegroup><package><display>Free</display><capacity>5120</capacity>"
				+ "<downloadandopen>1</downloadandopen><sps>1</sps></package>"
				+ "<teaminfo><commercialid>c9</commercialid><isadministrator>1</isadministrator></teaminfo></aaa>";
		RequestTokenResponse r = (RequestTokenResponse) parse(xml, new RequestToken()).getResponse();
		assertEquals(0, r.getStatus());
		assertEquals("tk1", r.getToken());
		assertEquals("ir01.storage.example", r.getInforelay());
		assertEquals(1, r.getShareGroup());
		assertEquals("5120", r.getPackageinfo().getCapacity());
		assertEquals(1, r.getPackageinfo().getDownloadAndOpen());
		assertEquals(1, r.getTeamInfo().getIsAdministrator());
		// <sps> inside <package> is the plan's switch, not the reply's SPS host.
		assertEquals("1", r.getPackageinfo().getSps());
		assertNull(r.getSpsUrl());
	}

	@Test
	public void failedObtainTokenKeepsStatusAndItsOwnField() throws Exception {
		String xml = "<aaa><status>2</status><diskfreespace>300</diskfreespace></aaa>";
		ObtainTokenResponse r = (ObtainTokenResponse) parse(xml, new ObtainToken()).getResponse();
		assertEquals(2, r.getStatus());
		assertEquals(300L, r.getDiskFreeSpace());
		assertNull(r.getToken());
	}

	@Test
	public void browseReplyGivesFoldersFilesAndPaging() throws Exception {
		String xml = "<browse><status>0</status><parent>-5</parent><owner>amy</owner><totalcount>42</totalcount>"
				+ "<parentfolder><id>-5</id><name>MySyncFolder</name></parentfolder>"
				+ "<folder><id>11</id><display>Photos</display><issharing>1</issharing><treesize>2048</treesize>"
				+ "<attribute><creationtime>1700000000</creationtime></attribute></folder>"
				+ "<file><id>21</id><display>a.txt</display><size>5</size><headversion>3</headversion>"
				+ "<isinfected>0</isinfected><markid>1</markid>"
				+ "<attribute><lastwritetime>1700000100</lastwritetime></attribute></file>"
				+ "<file><id>22</id><display>b.jpg</display><size>7</size></file></browse>";
		BrowseFolderResponse r = (BrowseFolderResponse) parse(xml, new BrowseFolder()).getResponse();
		assertEquals(42, r.getTotalcount());
		assertEquals("-5", r.getParent());
		assertEquals("MySyncFolder", r.getParentFolder().getName());
		assertEquals(1, r.getFolderList().size());
		FolderInfo folder = r.getFolderList().get(0);
		assertEquals("11", folder.getId());
		assertTrue(folder.getIssharing());
		assertEquals(2048L, folder.getTreeSize());
		assertEquals("1700000000", folder.getAttribute().getCreationtime());
		assertEquals(2, r.getFileList().size());
		FileInfo file = r.getFileList().get(0);
		assertEquals("a.txt", file.getDisplay());
		assertEquals(3, file.getHeadversion());
		assertEquals("1700000100", file.getAttribute().getLastwritetime());
		// An item's own <id> does not overwrite the parent folder block or the reply.
		assertEquals("-5", r.getParentFolder().getId());
		assertNull(r.getFileList().get(1).getAttribute());
	}

	@Test
	public void entryInfoReply() throws Exception {
		String xml = "<getentryinfo><status>0</status><display>a.txt</display><parent>-5</parent>"
				+ "<filesize>5</filesize><headversion>2</headversion><isinfected>1</isinfected>"
				+ "<attribute><creationtime>1700000000</creationtime></attribute></getentryinfo>";
		GetEntryInfoResponse r = (GetEntryInfoResponse) parse(xml, new GetEntryInfo()).getResponse();
		assertEquals("a.txt", r.getDisplay());
		assertEquals(5L, r.getFileSize());
		assertEquals(2, r.getHeadVersion());
		assertTrue(r.getIsInfected());
		assertFalse(r.isPrivacyRisk());
		assertEquals("1700000000", r.getAttribute().getCreationtime());
	}

	@Test
	public void uploadInitResumesAndFinishGivesFileId() throws Exception {
		String init = "<initbinaryupload><status>0</status><transactionid>tx7</transactionid><offset>1024</offset>"
				+ "<latestchecksum>abc</latestchecksum></initbinaryupload>";
		InitBinaryUploadResponse r = (InitBinaryUploadResponse) parse(init, new InitBinaryUpload()).getResponse();
		assertEquals("tx7", r.getTransactionId());
		assertEquals(1024L, r.getOffSet());
		// No <fileid> yet: the upload is not done, the caller tests for null.
		assertNull(r.getFileId());
		String finish = "<finishbinaryupload><status>0</status><fileid>99</fileid></finishbinaryupload>";
		FinishBinaryUploadResponse f = (FinishBinaryUploadResponse) parse(finish, new FinishBinaryUpload()).getResponse();
		assertEquals(Long.valueOf(99), f.getFileId());
	}

	@Test
	public void shareCodeAndAclReplies() throws Exception {
		String xml = "<getsharecode><status>0</status><uri>https://www.cloudshare.example/navigate/s/XyZ</uri></getsharecode>";
		GetShareCodeResponse s = (GetShareCodeResponse) parse(xml, new GetShareCode()).getResponse();
		assertEquals("https://www.cloudshare.example/navigate/s/XyZ", s.getUri());
		String acl = "<getacl><status>0</status><sharecode>XyZ</sharecode><isgroupaware>1</isgroupaware>"
				+ "<shareforuserid>bob</shareforuserid><acl><privilege>3</privilege><shareforuserid>carl</shareforuserid></acl>"
				+ "<nonmemberprivilege>4</nonmemberprivilege></getacl>";
		GetAclResponse a = (GetAclResponse) parse(acl, new GetAcl()).getResponse();
		assertEquals("XyZ", a.getSharecode());
		assertEquals(1, a.getIsgroupaware());
		// The list-level <shareforuserid> and the one inside <acl> go to different places.
		assertEquals(1, a.getShareforuserid().size());
		assertEquals("bob", a.getShareforuserid().get(0));
		assertEquals("carl", a.getAcls().get(0).shareForUserid);
		assertEquals("4", a.getNonMemberPrivilege());
	}

	@Test
	public void propfindReplyKeepsSizeOverTwoGigabytes() throws Exception {
		String xml = "<propfind><status>0</status><id>31</id><size>3000000000</size><type>system.file</type></propfind>";
		FindPropfindResponse r = (FindPropfindResponse) parse(xml, new FindPropfind()).getResponse();
		assertEquals("31", r.getId());
		assertEquals(3000000000L, r.getSize());
	}
}
