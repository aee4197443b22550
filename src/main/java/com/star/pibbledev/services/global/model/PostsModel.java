/*
 * Post record holding author, place, media, comments and tags, plus one nested model per post
 * kind: commerce, funding, help request, goods, invoice, evaluation and promotion. Declared final,
 * so it cannot be subclassed.
 */
package com.star.pibbledev.services.global.model;

import java.util.ArrayList;

public final class PostsModel {
	public int id;
	public String uuid;
	public UserModel userModel;
	public PlaceModel placeModel;
	public String type; 			// (post/commerce/funding/promotion/question/advice/goods/invoice)
	public String createdAt;
	public String caption;
	/**
	 * Null until assigned, like aryComments and aryTags; callers must create the list before
	 * adding to it.
	 */
	public ArrayList<MediaModel> aryMedia;
	public int upVoteAmount;
	public boolean isClickedFavorite;
	public boolean isUpVoted;
	public boolean isClickedMore = false;
	public CommerceModel commerceModel;
	public FundingModel fundingModel;
	public AskingHelpModel askingHelpModel;
	public GoodsModel goodsModel;
	public InvoiceModel invoiceModel;
	public EvaluateModel evaluateModel;
	public PromotionModel promotionModel;
	public int commentsCount;
	public ArrayList<CommentsModel> aryComments;
	public boolean isAnimated;
	public int prize;
	public int sales;
	public boolean isMintedCARA = false;
	public String datatype; 		 // (EVENT_STARBUCKS)
	public ArrayList<String> aryTags;
}
