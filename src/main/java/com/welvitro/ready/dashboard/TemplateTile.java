/*
 * Describes a dashboard tile template: a display name, a dynamic tile kind, an image path and a
 * flag for whether the tile uses the dashboard database. Each tile kind maps to a group, and each
 * group carries a module name and a localized item label. The shorter constructors fill in the
 * default image and a false flag.
 */
package com.welvitro.ready.dashboard;

import com.eviware.soapui.support.MessageSupport;
import com.welvitro.ready.core.module.ModuleType;

public class TemplateTile {
	
	/**
	 * The group constants read their item labels from this bundle when that enum is first
	 * initialized.
	 */
	public static final MessageSupport messages = MessageSupport.getMessages(TemplateTile.class);
	
	public static enum DashboardTileGroup{
		/**
		 * Has an empty module name and label, and is used by tile kinds not tied to one module.
		 */
		COMMON_TILE("", ""),
		/**
		 * The module name is whatever ModuleType's toString returns.
		 */
		SOAPUI_TILE(ModuleType.SOAPUI_NG.toString(), messages.get("TemplateTile.DashboardTileGroup.SoapItemName")), 
		LOADUI_TILE(ModuleType.LOADUI_NG.toString(), messages.get("TemplateTile.DashboardTileGroup.LoadItemName")), 
		SECURE_TILE(ModuleType.SECURE.toString(),messages.get("TemplateTile.DashboardTileGroup.SecureItemName")), 
		SERVICEV_TILE(ModuleType.SERVICE_V.toString(),messages.get("TemplateTile.DashboardTileGroup.ServiceVItemName"));
		
		private String moduleName;
		private final String itemType;
		
		private DashboardTileGroup(String name, String type){
			moduleName = name;
			itemType = type;		
		}
		
		public String getModuleName(){
			return moduleName;
		}
		
		public String getItemType(){
			return itemType;
		}
	}
	
	public static enum DynamicTileType{
		/**
		 * Each kind's group sets its module; several kinds share SOAPUI_TILE.
		 */
		NEW_TEST(DashboardTileGroup.COMMON_TILE),
		PIE_CHART(DashboardTileGroup.COMMON_TILE),
		SERVICEV(DashboardTileGroup.SERVICEV_TILE),
		TEST_SUITE_STATUS(DashboardTileGroup.SOAPUI_TILE),
		TEST_CASE_TREND(DashboardTileGroup.SOAPUI_TILE),
		SECURE_TILE(DashboardTileGroup.SECURE_TILE),
		LOADUI_HISTORY_TILE(DashboardTileGroup.LOADUI_TILE),
		TEST_CASE_STATUS_TILE(DashboardTileGroup.SOAPUI_TILE);
	
		private DashboardTileGroup tileGroup;
		
		private DynamicTileType(DashboardTileGroup tileGroup){
			this.tileGroup = tileGroup;
		}
		
		public DashboardTileGroup getTileGroup(){
			return this.tileGroup;
		}
	}
	
	private String name;
	private DynamicTileType type;
	private String imagePath;
	private boolean isUseDashboardDb;
	/**
	 * Used by both shorter constructors.
	 */
	private static String defaultImagePath = "/default_tile_image.png";
	
	public TemplateTile(String name, DynamicTileType type) {
		// For example, new TemplateTile("Trend", TEST_CASE_TREND) gets the default image and
		// isUseDashboardDb false.
		this(name, type, defaultImagePath, false);
	}
	
	public TemplateTile(String name, DynamicTileType type, boolean isUseDashboardDb) {
		this(name, type, defaultImagePath, isUseDashboardDb);		
	}
	
	/**
	 * No argument is checked; nulls are stored as given.
	 */
	public TemplateTile(String name, DynamicTileType type, String imagePath, boolean isUseDashboardDb) {
		this.name = name;
		this.type = type;
		this.imagePath = imagePath;
		this.isUseDashboardDb = isUseDashboardDb;
	}

	public String getName() {
		return name;
	}

	public DynamicTileType getType() {
		return type;
	}

	public String getImagePath() {
		return imagePath;
	}	
	
	public boolean isUseDashboardDb() {
		return isUseDashboardDb;
	}
}
