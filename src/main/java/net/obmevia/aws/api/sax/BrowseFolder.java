/*
 * Builds a BrowseFolderResponse from the browse reply. The response holds the parent folder, the
 * folder being browsed, lists of child folders and files, and the top-level parent, owner,
 * totalcount and status. startElement opens a holder for each block. endElement sends each closing
 * child element to the innermost open holder, then on the block's own end tag moves the holder
 * into the response and clears it. Elements outside every block go to readField.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.BrowseFolderResponse;
import net.obmevia.aws.api.entity.FileInfo;
import net.obmevia.aws.api.entity.FolderInfo;

import org.xml.sax.Attributes;

/**
 * Reads the <browse> reply into a BrowseFolderResponse.
 */
public class BrowseFolder extends BaseSaxHandler {
	private final BrowseFolderResponse response = new BrowseFolderResponse();
	private BrowseFolderResponse.ParentFolder parentfolder;
	private BrowseFolderResponse.SelfFolder selffolder;
	private FolderInfo folder;
	private Attribute attribute;
	private FileInfo file;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = elementName(localName, qName);
		// Dropping text gathered before this tag keeps a parent's leading text out of this
		// element's value.
		text.setLength(0);
		if ("parentfolder".equals(name)) {
			parentfolder = new BrowseFolderResponse.ParentFolder();
		} else if ("selffolder".equals(name)) {
			selffolder = new BrowseFolderResponse.SelfFolder();
		} else if ("folder".equals(name)) {
			folder = new FolderInfo();
		} else if ("attribute".equals(name)) {
			attribute = new Attribute();
		} else if ("file".equals(name)) {
			file = new FileInfo();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = elementName(localName, qName);
		String value = takeText();
		// attribute is tested first because it nests inside a folder or file. Otherwise its
		// creationtime and similar fields would be offered to the folder or file fill instead.
		if (attribute != null) {
			if ("attribute".equals(name)) {
				// The attribute goes to an open folder if there is one, else to an open file. If
				// neither is open, the attribute is discarded.
				if (folder != null) {
					folder.setAttribute(attribute);
				} else if (file != null) {
					file.setAttribute(attribute);
				}
				attribute = null;
			} else {
				fill(attribute, name, value);
			}
		} else if (parentfolder != null) {
			if ("parentfolder".equals(name)) {
				response.setParentFolder(parentfolder);
				parentfolder = null;
			} else {
				fill(parentfolder, name, value);
			}
		} else if (selffolder != null) {
			if ("selffolder".equals(name)) {
				response.setSelfFolder(selffolder);
				selffolder = null;
			} else {
				fill(selffolder, name, value);
			}
		} else if (folder != null) {
			if ("folder".equals(name)) {
				// Child folders and files are appended in document order.
				response.getFolderList().add(folder);
				folder = null;
			} else {
				fill(folder, name, value);
			}
		} else if (file != null) {
			if ("file".equals(name)) {
				response.getFileList().add(file);
				file = null;
			} else {
				fill(file, name, value);
			}
		} else {
			readField(name, value);
		}
	}

	/** Sets the reply field the element names. */
	protected void readField(String name, String value) {
		// Names that are not listed are ignored. status goes through toInt, so missing or
		// malformed text gives 0.
		if ("status".equals(name)) {
			response.setStatus(toInt(value));
		} else if ("parent".equals(name)) {
			response.setParent(value);
		} else if ("owner".equals(name)) {
			response.setOwner(value);
		} else if ("totalcount".equals(name)) {
			response.setTotalcount(toInt(value));
		}
	}

	@Override
	public ApiResponse getResponse() {
		return response;
	}
}
