/*
 * Describes the histories table, its name, column names and CREATE_TABLE statement, which
 * DatabaseHelper uses to build, fill and query it, and holds one row as a plain object that
 * getAllHistories fills through the setters.
 */
package com.star.pibbledev.services.sqlite;

public class History {
    static final String TABLE_NAME = "histories";

    /**
     * Column names are package-private so DatabaseHelper in the same package can build SQL and
     * ContentValues from them; onCreate only runs for a new database, so a renamed column reaches
     * existing installs only after DATABASE_VERSION is raised.
     */
    static final String COLUMN_ID = "id";
    static final String COLUMN_ITEM_ID = "itemid";
    static final String COLUMN_TYPE = "type";
    static final String COLUMN_ITEM_CATEGORY = "category";
    static final String COLUMN_SEARCH = "search";
    static final String COLUMN_ITEM_TITLE = "itemtitle";
    static final String COLUMN_ITEM_DETAIL = "itemdetail";
    static final String COLUMN_ITEM_AVATAR = "itemavatar";
    static final String COLUMN_ITEM_PLACE_LAT = "itemplacelat";
    static final String COLUMN_ITEM_PLACE_LNG = "itemplacelng";
    /**
     * Filled by the CURRENT_TIMESTAMP default in CREATE_TABLE as UTC text of the form YYYY-MM-DD
     * HH:MM:SS, which sorts chronologically as text.
     */
    static final String COLUMN_TIMESTAMP = "timestamp";

    /**
     * There is no field for the timestamp column; SQLite writes it and DatabaseHelper only uses it
     * for ordering.
     */
    private int id;
    private String itemId;
    private String type;
    private String category;
    private String search;
    private String itemTitle;
    private String itemDetail;
    private String itemAvatar;
    /**
     * Coordinates are kept as strings to match their TEXT columns; rows saved without a place hold
     * an empty string here.
     */
    private String itemPlaceLat;
    private String itemPlaceLng;


    // Create table SQL query
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + "("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + COLUMN_ITEM_ID + " TEXT,"
                    + COLUMN_TYPE + " TEXT,"
                    + COLUMN_ITEM_CATEGORY + " TEXT,"
                    + COLUMN_SEARCH + " TEXT,"
                    + COLUMN_ITEM_TITLE + " TEXT,"
                    + COLUMN_ITEM_DETAIL + " TEXT,"
                    + COLUMN_ITEM_AVATAR + " TEXT,"
                    + COLUMN_ITEM_PLACE_LAT + " TEXT,"
                    + COLUMN_ITEM_PLACE_LNG + " TEXT,"
                    + COLUMN_TIMESTAMP + " DATETIME DEFAULT CURRENT_TIMESTAMP"
                    + ")";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    /**
     * The title, detail and avatar accessors drop the item prefix that their fields and columns
     * carry.
     */
    public String getTitle() {
        return itemTitle;
    }

    public void setTitle(String title) {
        this.itemTitle = title;
    }

    public String getDetail() {
        return itemDetail;
    }

    public void setDetail(String detail) {
        this.itemDetail = detail;
    }

    public String getAvatar() {
        return itemAvatar;
    }

    public void setAvatar(String avatar) {
        this.itemAvatar = avatar;
    }
    public String getPlaceLat() {
        return itemPlaceLat;
    }

    public void setPlaceLat(String item_place_lat) {
        this.itemPlaceLat = item_place_lat;
    }

    public String getPlaceLng() {
        return itemPlaceLng;
    }

    public void setPlaceLng(String item_place_lng) {
        this.itemPlaceLng = item_place_lng;
    }
}
