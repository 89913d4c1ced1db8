/*
 * Builds request entities with fixed arguments and compares their toXml output with expected
 * strings. The cases cover the root element that wraps each body, which optional elements are left
 * out, how names are escaped or encoded, and how numbers, booleans and id lists are written.
 */
package net.obmevia.aws.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.obmevia.aws.api.entity.BrowseFolderRequest;
import net.obmevia.aws.api.entity.FileRemoveRequest;
import net.obmevia.aws.api.entity.FinishBinaryUploadRequest;
import net.obmevia.aws.api.entity.FolderCreateRequest;
import net.obmevia.aws.api.entity.FolderRenameRequest;
import net.obmevia.aws.api.entity.InitBinaryUploadRequest;
import net.obmevia.aws.api.entity.RequestTokenRequest;

import org.junit.Test;

/** The XML bodies of the calls the login, browse, folder and upload jobs make (see api-paths.md). */
public class RequestBodiesTest {

	@Test
	public void requestTokenIsWrappedAndSendsOptionalsOnlyWhenSet() {
		RequestTokenRequest r = new RequestTokenRequest("amy", "5f4dcc3b", "corp");
		r.setIsSwitchAssigned("0");
		String xml = r.toXml();
		// The time element carries a value that changes per call, so only the text before and
		// after it is compared; isverbos 1 appears even though the test never sets it.
		assertTrue(xml, xml.startsWith("<aaa><requesttoken><userid>amy</userid><password>5f4dcc3b</password><authdomain>corp</authdomain><time>"));
		assertTrue(xml, xml.endsWith("<isswitchassigned>0</isswitchassigned><isverbos>1</isverbos></requesttoken></aaa>"));
		// Optional elements that were never set are left out rather than sent empty.
		assertFalse(xml, xml.contains("auxpassword") || xml.contains("brand") || xml.contains("refreshticket"));
	}

	@Test
	public void browseSendsPagingOnlyWhenBothValuesArePositive() {
		BrowseFolderRequest r = new BrowseFolderRequest("amy", "tk", "42", 1, 0, 0);
		r.setPageEnable(true);
		// With page number and page size still 0, no paging elements are written, though
		// pageenable is.
		assertEquals("<browse><userid>amy</userid><token>tk</token><parent>42</parent><sort>1</sort><sortdirection>0</sortdirection>"
				+ "<inheritedprivilege>0</inheritedprivilege><pageenable>1</pageenable></browse>", r.toXml());
		r.setPageno(2);
		r.setPagesize(50);
		assertTrue(r.toXml().contains("<pageno>2</pageno><pagesize>50</pagesize><pageenable>1</pageenable>"));
	}

	@Test
	public void folderCreateAndRenameEscapeTheName() {
		// The ampersand and angle brackets of the name come out as entities, and both flags come
		// out as 0.
		String create = new FolderCreateRequest("amy", "tk", "7", "R&D <new>", null, false).toXml();
		assertEquals("<create><userid>amy</userid><token>tk</token><parent>7</parent><display>R&amp;D &lt;new&gt;</display>"
				+ "<isgroupaware>0</isgroupaware><isencrypted>0</isencrypted></create>", create);
		String rename = new FolderRenameRequest("amy", "tk", "9", false, false, "Plans", true).toXml();
		assertEquals("<rename><userid>amy</userid><token>tk</token><id>9</id><isencrypted>0</isencrypted><issharing>0</issharing>"
				+ "<display>Plans</display><isgroupaware>1</isgroupaware></rename>", rename);
	}

	@Test
	public void removeSplitsTheCommaSeparatedIds() {
		// The trailing comma of "3,5," adds no empty id element, and true becomes isforce 1.
		assertEquals("<remove><userid>amy</userid><token>tk</token><id>3</id><id>5</id><isforce>1</isforce></remove>",
				new FileRemoveRequest("amy", "tk", "3,5,", true).toXml());
	}

	@Test
	public void uploadInitSendsTheNameInBase64AndFinishTheChecksum() {
		// The null last argument still yields an empty transactionid element rather than an
		// omitted one.
		String init = new InitBinaryUploadRequest("tk", 7L, "a b.txt", "at", 12L, "c1", null).toXml();
		assertEquals("<initbinaryupload><token>tk</token><parent>7</parent><name>YSBiLnR4dA==</name><attribute>at</attribute>"
				+ "<size>12</size><checksum>c1</checksum><transactionid></transactionid></initbinaryupload>", init);
		assertEquals("<finishbinaryupload><token>tk</token><transactionid>tx9</transactionid><latestchecksum>c2</latestchecksum></finishbinaryupload>",
				new FinishBinaryUploadRequest("tk", "tx9", "c2").toXml());
	}
}
