/*
 * Describes the impressions table and holds one of its rows; DatabaseHelper inserts rows built
 * from ImpressionModel and reads them back into this class, including the timestamp SQLite
 * assigns.
 */
package com.star.pibbledev.services.sqlite;

public class Impression {
    static final String TABLE_NAME = "impressions";

    static final String COLUMN_ID = "id";
    static final String COLUMN_TYPE = "type";
    static final String COLUMN_POST_ID = "postid";
    static final String COLUMN_USER_ID = "userid";
    static final String COLUMN_PROMO_ID = "promoid";
    /**
     * Unlike the other column names this one is camelCase; SQLite column names are
     * case-insensitive, so SQL naming it in another case still matches.
     */
    static final String COLUMN_UPVOTE_AMOUNT = "upvoteAmount";
    static final String COLUMN_TIMESTAMP = "timestamp";

    private int id;
    private String type;
    /**
     * Declared as nullable Integer, but getAllImpressions fills these from getInt, so rows it
     * returns never hold null here.
     */
    private Integer post_id;
    private Integer user_id;
    private Integer promo_id;
    private Integer upvote_amount;
    /**
     * Text from the CURRENT_TIMESTAMP column default, set when the row was inserted.
     */
    private String timestamp;

    // Create table SQL query
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + "("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + COLUMN_TYPE + " TEXT,"
                    + COLUMN_POST_ID + " INTEGER,"
                    + COLUMN_USER_ID + " INTEGER,"
                    + COLUMN_PROMO_ID + " INTEGER,"
                    + COLUMN_UPVOTE_AMOUNT + " INTEGER,"
                    + COLUMN_TIMESTAMP + " DATETIME DEFAULT CURRENT_TIMESTAMP"
                    + ")";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getPostId() {
        return post_id;
    }

    public void setPostId(Integer post_id) {
        this.post_id = post_id;
    }

    public Integer getUserId() {
        return user_id;
    }

    public void setUserId(Integer user_id) {
        this.user_id = user_id;
    }

    public Integer getPromoId() {
        return promo_id;
    }

    public void setPromoId(Integer promo_id) {
        this.promo_id = promo_id;
    }

    /**
     * getUpvote and setUpvote map to the upvoteAmount column.
     */
    public Integer getUpvote() {
        return upvote_amount;
    }

    public void setUpvote(Integer upvote_amount) {
        this.upvote_amount = upvote_amount;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

}
