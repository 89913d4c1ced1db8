/*
 * Sends a criteria-based full-text search to the search server named in the config, with paging,
 * ordering and highlight markers, and can pass an XML save path along. The constructor only stores
 * values. doApi pairs them with the config's user id and token each time it runs.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.SearchServerApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.Criteria;
import net.obmevia.aws.api.entity.FulltextSearchRequest;

import org.xml.sax.SAXException;

/**
 * Full text search
 * 
 */
public class FulltextSearchHelper extends BaseHelper {

	private int pageSize;
	private int offSet;
	private ArrayList<Criteria> criterias;
    private String orderby;
    /**
     * Descending order is held as an int and passed to the request unchanged.
     */
    private int descending;
    private String highlightprefix;
    private String highlightsuffix;
    
    /**
     * Set from the first extra constructor argument only. It stays null when none is given, and
     * any later arguments are ignored.
     */
    private String xmlSavePath = null;

	public FulltextSearchHelper(int pageSize, int offSet,
			ArrayList<Criteria> criterias, String orderby, int descending,
			String highlightprefix, String highlightsuffix,String...args) {
		super();
		this.pageSize = pageSize;
		this.offSet = offSet;
		this.criterias = criterias;
		this.orderby = orderby;
		this.descending = descending;
		this.highlightprefix = highlightprefix;
		this.highlightsuffix = highlightsuffix;
		
		if(args!=null && args.length > 0){
            this.xmlSavePath = args[0];
        }
	}



	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException,
			SAXException {
		// The criteria list is passed as held, with no copy made here, so changes the caller makes
		// before doApi runs reach the request.
		FulltextSearchRequest request = new FulltextSearchRequest(config.userid,config.getToken(),pageSize,offSet,criterias,orderby,descending,highlightprefix,highlightsuffix);

		return new SearchServerApi(config.searchServer, "https://approxy.asuswebstorage.com/api/", config.isPrivate).fulltextSearch(request,xmlSavePath);
	}

}
