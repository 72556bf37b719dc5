package com.selririx.android.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.selririx.android.sliqlive.DataStructure.GiftPrice;
import com.selririx.android.sliqlive.DataStructure.SliqLiveBroadcastCategory;
import com.selririx.android.sliqlive.DataStructure.SliqLiveThemeGroup;
import com.selririx.sdk.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Stores followers, followings, hash tags, gifts and gift prices under fixed table names.
 * followingActiveType is 1 for active, 2 for a pending add and 3 for a pending removal. Only the
 * follow methods and clearTables lock on this instance; the hash tag and gift methods do not.
 */
public final class BroadcasterStreamDataBaseHelper
{
	private String userId = null;
	private String userName = null;

	private Context context = null;

	private int followerIdColumn = -1;
	private int followerStatusColumn = -1;
	private int followingStatusColumn = -1;
	private int followingNameColumn = -1;
	private int followingIdColumn = -1;
	private int followingActiveColumn = -1;
	private int followerNameColumn = -1;
	private int followerActiveColumn = -1;
	
	private int hashTagNameColumn = -1;
	private int hashTagIdColumn = -1;
	private int hashTagDescColumn = -1;
	private int hashTagSysTagColumn = -1;
	
	private int giftIdColumn = -1;
	private int giftValueColumn = -1;
	private int giftPathColumn = -1;
	private int giftServerOrderColumn = -1;
	private int giftUsedCountColumn = -1;
	private int giftDescriptionColumn = -1;
	
	private int priceGiftIdColumn = -1;
	private int pricePriceIdColumn = -1;
	private int priceDiamondValueColumn = -1;
	private int priceMultiplierColumn = -1;
	
	private String followersTable = null;
	private String followingTable = null;
	private String hashTagsTable = null;
	private String giftsTable = null;
	private String giftPricesTable = "giftsPrices";
	
	private DataStore dataAccess = null;

	
	public BroadcasterStreamDataBaseHelper(Context context, String userId, String userName, DataStore dataStore)
	{
		this.context = context;
		this.userId = userId;
		this.userName = userName;
		this.dataAccess = dataStore;
		this.followersTable = "live_broadcast_follweers";
		this.followingTable = "live_broadcast_following";
		this.hashTagsTable = "live_broadcast_hash_tags";
		this.giftsTable = "live_broadcast_gifts";
	}

	private static String whereEquals(String column, Object value)
	{
		return column + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Create Follower, Following, hash tag, gift and gift price tables in DB
	 * @param db - Database object
	 */
	public final void createTables(SQLiteDatabase db)
	{
		// Each table is UNIQUE on its id column, so inserting the same id twice violates the
		// constraint instead of adding a duplicate row.
		if(followersTable != null) 
			db.execSQL("CREATE TABLE " + followersTable + "(followerId VARCHAR(30),"
					 + "followerName VARCHAR(256),followerStatusMsg VARCHAR(1024),"
					 + "followerActiveType INTEGER, "
					 + "UNIQUE (followerId))");
		if(followingTable != null) 
			db.execSQL("CREATE TABLE " + followingTable + "(followingId VARCHAR(30),"
					 + "followingName VARCHAR(256),followingStatusMsg VARCHAR(1024),"
					 + "followingActiveType INTEGER, "
					 + "UNIQUE (followingId))");
		if(hashTagsTable != null)
			db.execSQL("CREATE TABLE " + hashTagsTable + "(hashTagId VARCHAR(50),"
					 + "hashTagName VARCHAR(50),hashTagDesc VARCHAR(200),"
					 + "hashTagSysTag INTEGER, "
					 + "UNIQUE (hashTagId))");
		if(giftsTable != null)
			db.execSQL("CREATE TABLE " + giftsTable + "(giftId VARCHAR(20),"
					 + "giftPath VARCHAR(200),giftValue INTEGER,giftServerOrder INTEGER,giftUserUsedCount INTEGER,giftDescription VARCHAR(1024), "
					 + "UNIQUE (giftId))");
		// Prices are unique per giftPriceId, not per giftId, so one gift can have several price
		// rows, one for each multiplier.
		if(giftPricesTable != null)
			db.execSQL("CREATE TABLE " + giftPricesTable + "(giftId VARCHAR(20),"
					 + "giftPriceId VARCHAR(20),giftPriceDiamondValue INTEGER,giftPriceMultiplier INTEGER, "
					 + "UNIQUE (giftPriceId))");
	}

	public final void clearTables()
	{
		synchronized (this)
		{
			this.dataAccess.clearTable(this.followersTable);
			this.dataAccess.clearTable(this.followingTable);
			this.dataAccess.clearTable(this.hashTagsTable);
			this.dataAccess.clearTable(this.giftsTable);
			this.dataAccess.clearTable(this.giftPricesTable);
		}
	}
	
	/** This routine will load various column indexes to be used for parsing after fetching from DB
	 * @param hashTafsCursor - Database Cursor
	 */
	private void loadHashTagColumns(Cursor hashTafsCursor)
	{
		this.hashTagNameColumn = hashTafsCursor.getColumnIndex("hashTagName");
		this.hashTagIdColumn = hashTafsCursor.getColumnIndex("hashTagId");
		this.hashTagDescColumn = hashTafsCursor.getColumnIndex("hashTagDesc");
		this.hashTagSysTagColumn = hashTafsCursor.getColumnIndex("hashTagSysTag");
	}

	
	/**
	 * This method will create and return list of hashTags
	 * @return - list of hash tags stored in DB
	 */
	public final List<SliqLiveBroadcastCategory> getHashTags(){
		// Always returns a list, which is empty when no tags are stored.
		List<SliqLiveBroadcastCategory> hashTagsList = new ArrayList<SliqLiveBroadcastCategory>();
		
		Cursor hashTagCursor =  this.dataAccess.queryRows(this.hashTagsTable, null, null);

		// The do-while reads the current row before advancing, so the cursor has to sit on row 0
		// first. On an empty cursor the move fails without effect and the count check skips the
		// loop.
		hashTagCursor.moveToPosition(0);
		if (hashTagCursor.getCount() > 0)
		{	
			loadHashTagColumns(hashTagCursor);
			do
			{
				SliqLiveBroadcastCategory hashTagObj = new SliqLiveBroadcastCategory("");
				
				hashTagObj.setTagId(hashTagCursor.getString(this.hashTagIdColumn));
				hashTagObj.setDescription(hashTagCursor.getString(this.hashTagDescColumn));
				hashTagObj.setName(hashTagCursor.getString(this.hashTagNameColumn));
				hashTagObj.setSystemTag(hashTagCursor.getInt(this.hashTagSysTagColumn));
				
				hashTagsList.add(hashTagObj);
			} while(hashTagCursor.moveToNext());
		}
		hashTagCursor.close();
		
		return hashTagsList;
	}
	

	/**
	 * This method will replace the stored hashTags with the given list
	 * @param hashTagsList - list of hashTags
	 */
	public final void saveHashTags(List<SliqLiveBroadcastCategory> hashTagsList){
		// An empty list leaves the stored tags untouched; only a non-empty list replaces them.
		int tagsCount = hashTagsList.size();
		Logger2.logNotice("HashTags.. Stored Tags Count "+tagsCount);
		
		if(tagsCount > 0)
		{	
			Cursor hashTagCursor =  this.dataAccess.queryRows(this.hashTagsTable, null, null);
			int recordsCount = hashTagCursor.getCount();
			if(recordsCount > 0)
			{
				loadHashTagColumns(hashTagCursor);
				// The table is cleared before the inserts so that it ends up holding only the
				// given tags.
				this.dataAccess.clearTable(this.hashTagsTable);
			}
			hashTagCursor.close();
			for(int i = 0; i < tagsCount; i++)
			{
				SliqLiveBroadcastCategory hashTag = hashTagsList.get(i);
				Logger2.logNotice("SliqLiveGiftsModel Insert Hash = "+hashTag.getTagId()+" to DB ");
				ContentValues dbFields = new ContentValues();
				dbFields.put("hashTagId", hashTag.getTagId());
				dbFields.put("hashTagName", hashTag.getName());
				dbFields.put("hashTagDesc",hashTag.getDescription());
				dbFields.put("hashTagSysTag", hashTag.getSystemTag());
				long rowId = this.dataAccess.insertRow(this.hashTagsTable, dbFields);
				Logger2.logNotice("Insert Tag Count "+rowId);
			}
		}
	}
	

	/**
	 * This method will add following user to DB in pending state
	 * @param Id - Stream Id of following user
	 * @param name - Name of following user
	 * @param status - Status of following user
	 * @return - 0 if the record was inserted, -4 otherwise
	 */
	public final int addFollowing(String Id, String name, String status)
	{
		// An existing row in any state is left unchanged, so a pending removal (3) is not turned
		// back into a pending add (2).
		synchronized (this)
		{
			long rowId = -1;
			ContentValues dbFields = new ContentValues();
			Cursor newFollowingCursor = this.dataAccess.queryRows(this.followingTable, whereEquals("followingId", Id), null);
			if ((newFollowingCursor == null) || (newFollowingCursor.getCount() == 0))
			{
				dbFields.put("followingId", Id);
				dbFields.put("followingName", name);
				dbFields.put("followingStatusMsg", status);
				dbFields.put("followingActiveType", Integer.valueOf(2));
				rowId = this.dataAccess.insertRow(this.followingTable, dbFields);
				Logger2.logInfo("BroadcasterStreamDataBaseHelper addFollowingToUser: rowID = " + rowId);
			}
			else
			{
				Logger2.logInfo("BroadcasterStreamDataBaseHelper addFollowingToUser: already created followingId = " + Id);
			}
			if (newFollowingCursor != null){
				newFollowingCursor.close();
			}
			return (rowId > -1L)?0:-4;
		}
	}
	
	/**
	 * This method will remove follwing user entry from DB
	 * @param Id - Stream Id of following user
	 */
	public final void removeFollowing(String Id)
	{
		synchronized (this)
		{
			ContentValues dbFields = new ContentValues();
			int rowsDeleted = this.dataAccess.deleteRows(this.followingTable, whereEquals("followingId", Id));
			if (rowsDeleted > 0)
			{
				Logger2.logInfo("BroadcasterStreamDataBaseHelper removeFollowingUser: record deleted followingId = " + Id);
			}
			else
			{
				Logger2.logInfo("BroadcasterStreamDataBaseHelper removeFollowingUser: record not exsist followingId = " + Id);
			}
		}
	}

	/**
	 * This method will change state of follwing user from pending to active in DB
	 * @param id - Stream Id of following user
	 * @return - -11 if the record was updated, -12 otherwise
	 */
	public final int confirmFollowing(String id)
	{
		// Any existing state, including 3, becomes 1.
		synchronized (this)
		{
			ContentValues dbFields = new ContentValues();
			dbFields.put("followingActiveType", Integer.valueOf(1));
			int rowsUpdated = this.dataAccess.updateRows(this.followingTable, dbFields, whereEquals("followingId", id));
			if (rowsUpdated > 0)
			{
				Logger2.logInfo("BroadcasterStreamDataBaseHelper DoneAddFollowingToUser: record update followingId = " + id);
			}
			else
			{
				Logger2.logInfo("BroadcasterStreamDataBaseHelper DoneAddFollowingToUser: record failed to update followingId = " + id);
			}
			return (rowsUpdated > 0)?-11:-12;
		}
	}
	
	/**
	 * This method will change state of follwing user from active to removePending in DB
	 * @param id - Stream Id of following user
	 * @return - -11 if the record was updated, -12 otherwise
	 */
	public final int markFollowingForRemoval(String id)
	{
		// Once the state is 3, isFollowing reports false for this id, but the row stays until
		// removeFollowing deletes it.
		synchronized (this)
		{
			ContentValues dbFields = new ContentValues();
			dbFields.put("followingActiveType", Integer.valueOf(3));
			int rowsUpdated = this.dataAccess.updateRows(this.followingTable, dbFields, whereEquals("followingId", id));
			if (rowsUpdated > 0)
			{
				Logger2.logInfo("BroadcasterStreamDataBaseHelper startRemoveFollowingToUser: record update followingId = " + id);
			}
			else
			{
				Logger2.logInfo("BroadcasterStreamDataBaseHelper startRemoveFollowingToUser: record failed to update followingId = " + id);
			}
			return (rowsUpdated > 0)?-11:-12;
		}
	}
	
	/**
	 * This method will check whether user is follwing given user (active or pending)
	 * @param followingId - Id of given user to be checked
	 * @return - TRUE if following, FALSE otherwise
	 */
	public final boolean isFollowing(String followingId)
	{
		boolean bResult = false;
		
		synchronized (this)
		{
			Cursor followingCursor = this.dataAccess.queryRows(this.followingTable, whereEquals("followingId", followingId), null);

			if ((followingCursor != null)  && (followingCursor.getCount() > 0))
			{
				int activeType = followingCursor.getColumnIndex("followingActiveType");
				followingCursor.moveToPosition(0);
				int result = followingCursor.getInt(activeType);

				// Only 1 and 2 count as following; 3 (pending removal) and any other value do not.
				if ((result == 1) || (result == 2))
				{
					bResult = true;
				}
			}
			if (followingCursor != null)
			{
				followingCursor.close();
			}
			Logger2.logInfo("isFollowingForUser followingId = " + followingId + " isFollowing = " + bResult);
		}
		return bResult;
	}

	/** This routine will load various column indexes to be used for parsing after fetching from DB
	 * @param giftsCursor - Database Cursor
	 */
	private void loadGiftColumns(Cursor giftsCursor)
	{
		this.giftIdColumn = giftsCursor.getColumnIndex("giftId");
		this.giftPathColumn = giftsCursor.getColumnIndex("giftPath");
		this.giftDescriptionColumn = giftsCursor.getColumnIndex("giftDescription");
		this.giftValueColumn = giftsCursor.getColumnIndex("giftValue");
		this.giftUsedCountColumn = giftsCursor.getColumnIndex("giftUserUsedCount");
		this.giftServerOrderColumn = giftsCursor.getColumnIndex("giftServerOrder");
	}

	/**
	 * This method will create and return list of Gifts
	 * @return - list of gifts ordered by value
	 */
	public final List<SliqLiveThemeGroup> getGifts(){
		// Always returns a list, which is empty when no gifts are stored.
		List<SliqLiveThemeGroup> giftsList = new ArrayList<SliqLiveThemeGroup>();
		
		Cursor giftsCursor =  this.dataAccess.queryRows(this.giftsTable, null, "giftValue ASC");

		giftsCursor.moveToPosition(0);
		if (giftsCursor.getCount() > 0)
		{	
			loadGiftColumns(giftsCursor);
			do
			{
				SliqLiveThemeGroup giftObj = new SliqLiveThemeGroup();
				
				// giftId is stored as text and parsed as a long here, so a non-numeric stored id
				// throws NumberFormatException. The ascending giftValue order from the query
				// becomes each object's priority.
				giftObj.setId(Long.valueOf(giftsCursor.getString(this.giftIdColumn)).longValue());
				giftObj.setDescription(giftsCursor.getString(this.giftDescriptionColumn));
				giftObj.setImageUrl(giftsCursor.getString(this.giftPathColumn));
				giftObj.setDiamondValue((giftsCursor.getInt(this.giftValueColumn)));
				
				giftsList.add(giftObj);
			} while(giftsCursor.moveToNext());
		}
		giftsCursor.close();
		
		return giftsList;
	}
	

	
	/**
	 * This method will create and store list of Gifts
	 * @param giftList - List of gift
	 */
	public final void saveGifts(HashMap<String,SliqLiveThemeGroup> giftList){

		// Replaces all gifts. Every stored gift row is deleted, and the prices are cleared only if
		// some gift existed; then each map entry is inserted with its prices. An empty map
		// therefore empties both tables when gifts were stored.
		Cursor giftsCursor =  this.dataAccess.queryRows(this.giftsTable, null, null);
		int recordsCount = giftsCursor.getCount();
		if(recordsCount > 0)
		{
			giftsCursor.moveToPosition(0);
			loadGiftColumns(giftsCursor);
			for(int i = 0; i < recordsCount; i++)
			{
				giftsCursor.moveToPosition(i);
				// Every stored id has to parse as a long, otherwise the deletion stops part way
				// with NumberFormatException.
				long productId = Long.parseLong(giftsCursor.getString(this.giftIdColumn));
				this.dataAccess.deleteRows(this.giftsTable, "giftId=\"" + productId + "\"");
			}
			this.dataAccess.clearTable(this.giftPricesTable);
		}

		Set<String> keys = giftList.keySet();
		// HashMap iteration order is unspecified, so insertion order carries no meaning; getGifts
		// orders by giftValue.
		for( String key : keys )
		{
			SliqLiveThemeGroup gift = giftList.get(key);
			ContentValues dbFields = new ContentValues();
			dbFields.put("giftId", gift.getId());
			dbFields.put("giftDescription", gift.getDescription());
			dbFields.put("giftPath", gift.getImageUrl());
			dbFields.put("giftValue", gift.getDiamondValue());
			this.dataAccess.insertRow(this.giftsTable, dbFields);
			this.saveGiftPrices(gift);
		}
		giftsCursor.close();
	}
	
	/**
	 * This method will create and store list of Gift Prices
	 * @param gift - Gift Item
	 */
	private void saveGiftPrices(SliqLiveThemeGroup gift) {
		// Writes one row per price item, tagged with the gift's id. A giftPriceId already present
		// violates the UNIQUE constraint on that column.
		int listCount = gift.getItems().size();
		ArrayList<GiftPrice> priceList = gift.getItems();
		for(int i = 0; i < listCount; i++)
		{
			ContentValues dbFields = new ContentValues();
			dbFields.put("giftId", gift.getId());
			dbFields.put("giftPriceDiamondValue", priceList.get(i).getDiamondValue());
			dbFields.put("giftPriceId", priceList.get(i).getPriceId());
			dbFields.put("giftPriceMultiplier", priceList.get(i).getMultiplier());
			this.dataAccess.insertRow(this.giftPricesTable, dbFields);
		}
	}
	
	/** This routine will load various column indexes to be used for parsing after fetching from DB
	 * @param giftsPriceCursor - Database Cursor
	 */
	private void loadGiftPriceColumns(Cursor giftsPriceCursor)
	{
		this.priceGiftIdColumn = giftsPriceCursor.getColumnIndex("giftId");
		this.pricePriceIdColumn = giftsPriceCursor.getColumnIndex("giftPriceId");
		this.priceDiamondValueColumn = giftsPriceCursor.getColumnIndex("giftPriceDiamondValue");
		this.priceMultiplierColumn = giftsPriceCursor.getColumnIndex("giftPriceMultiplier");
	}
	
	/** This routine will return database id for given gift and price mulitplier
	 * @param giftId - Gift id from server
	 * @param multiplier - multiplier for gift to be get price
	 * @return - DB Price Id, or 0 if not found
	 */
	public final long getGiftPriceId(long giftId, int multiplier)
	{
		// Several matching rows also give 0, not the first match.
		long priceId = 0;
		Cursor giftsPriceCursor = this.dataAccess.queryRows(this.giftPricesTable, "giftId=\"" + giftId + "\" AND giftPriceMultiplier=\"" + multiplier + "\"", null);
		if(giftsPriceCursor.getCount() == 1)
		{
			loadGiftPriceColumns(giftsPriceCursor);
			giftsPriceCursor.moveToPosition(0);
			// giftPriceId is stored as text and parsed as a long here.
			priceId = Long.parseLong(giftsPriceCursor.getString(this.pricePriceIdColumn));
		}
		giftsPriceCursor.close();
		return priceId;
	}
	
	/** This routine will return price detail for given gift
	 * @param giftPriceId - Given DB Price Id
	 * @return - GiftPrice, or null if not found
	 */
	public final GiftPrice getGiftPrice(long giftPriceId)
	{
		// Because giftPriceId is UNIQUE, the count is 0 or 1, and 0 gives null.
		Cursor giftsPriceCursor = this.dataAccess.queryRows(this.giftPricesTable, "giftPriceId=\"" + giftPriceId + "\"", null);
	
		GiftPrice giftPrice = new GiftPrice();
		if (giftsPriceCursor.getCount() == 1)
		{
			loadGiftPriceColumns(giftsPriceCursor);
			giftsPriceCursor.moveToPosition(0);
			String giftId = giftsPriceCursor.getString(this.priceGiftIdColumn);
			String priceId = giftsPriceCursor.getString(this.pricePriceIdColumn);
			int dimondVal = giftsPriceCursor.getInt(this.priceDiamondValueColumn);
			int multiplier = giftsPriceCursor.getInt(this.priceMultiplierColumn);
			giftPrice.setGiftId(Long.parseLong(giftId));
			giftPrice.setPriceId(Long.parseLong(priceId));
			giftPrice.setDiamondValue(dimondVal);
			giftPrice.setMultiplier(multiplier);
		}
		else
		{
			giftPrice = null;
		}
		giftsPriceCursor.close();
		return giftPrice;
	}
	
	/**
	 * This method will get gift for given id
	 * @param giftId - unique identification for gift, as saved in DB
	 * @return - gift, or null if not found
	 */
	public final SliqLiveThemeGroup getGift(long giftId)
	{
		// Returns null when no gift has this id. The cursor is positioned and its columns loaded
		// before the count check, and both steps have no effect on an empty result.
		SliqLiveThemeGroup gift = new SliqLiveThemeGroup();
		
		Cursor giftsCursor =  this.dataAccess.queryRows(this.giftsTable, "giftId=\"" + giftId + "\"", null);
		
		giftsCursor.moveToPosition(0);
		loadGiftColumns(giftsCursor);
		if (giftsCursor != null && giftsCursor.getCount() == 1)
		{	
			gift.setId(giftId);
			gift.setDiamondValue(giftsCursor.getInt(this.giftValueColumn));
			gift.setDescription(giftsCursor.getString(this.giftDescriptionColumn));
			gift.setImageUrl(giftsCursor.getString(this.giftPathColumn));
		}
		else
		{
			gift = null;
		}
		giftsCursor.close();
		return gift;
	}	
}
