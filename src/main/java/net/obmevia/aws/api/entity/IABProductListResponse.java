/*
 * Models the product list as a tree: data holds pages, each page sections, each section groups and
 * each group products, so a reader walks getData, getPages, getSections, getGroups and getProducts
 * in that order to reach a product. Only getters exist, so the tree is filled from outside and
 * only read here. Any level absent from the reply is null rather than an empty list, so each step
 * of the walk needs a null check.
 */
package net.obmevia.aws.api.entity;

import java.util.List;

/**
 * Reply of the store's product list (JSON): pages of sections of product groups; the screens read
 * its public status.
 */
public class IABProductListResponse extends ApiResponse {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<Page> pages;

		public List<Page> getPages() {
			return pages;
		}
	}

	public static class Page {
		private List<Section> sections;

		public List<Section> getSections() {
			return sections;
		}
	}

	/**
	 * The section's key, name and content are plain strings passed through as received; its groups
	 * list may be null.
	 */
	public static class Section {
		private String sectionName;
		private String sectionContent;
		private String sectionKey;
		private List<Group> groups;

		public String getSectionName() {
			return sectionName;
		}

		public String getSectionContent() {
			return sectionContent;
		}

		public String getSectionKey() {
			return sectionKey;
		}

		public List<Group> getGroups() {
			return groups;
		}
	}

	public static class Group {
		private String groupName;
		private String groupContent;
		private List<Product> products;

		public String getGroupName() {
			return groupName;
		}

		public String getGroupContent() {
			return groupContent;
		}

		public List<Product> getProducts() {
			return products;
		}
	}

	/** A product; type "Y" = yearly, "M" = monthly plan. */
	public static class Product {
		private String productId;
		private String type;
		private boolean focus;
		private boolean showTitle;
		private boolean specialTheme;
		private boolean subscribe;
		private String tab;
		private String titleKey;

		public String getProductId() {
			return productId;
		}

		public String getType() {
			return type;
		}

		public boolean isFocus() {
			return focus;
		}

		public boolean isShowTitle() {
			return showTitle;
		}

		public boolean isSpecialTheme() {
			return specialTheme;
		}

		public boolean isSubscribe() {
			return subscribe;
		}

		public String getTab() {
			return tab;
		}

		public String getTitleKey() {
			return titleKey;
		}
	}
}
