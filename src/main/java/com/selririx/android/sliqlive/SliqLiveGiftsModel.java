/*
 * Fetches the live-gift catalogue on a background thread that the constructor starts, and reports
 * to the caller's Handler with what=1 at the start and what=2 when parsing ends. If no local gifts
 * version is stored, or it differs from the server version in shared preferences, gifts.json is
 * downloaded from S3 to external storage. That file is parsed into theme groups with their price
 * entries, saved to the friends database, and the local version is recorded. If the versions
 * match, the list is read back from the database instead. The worker thread blocks on a latch
 * until parsing finishes or the transfer reports an error.
 */
package com.selririx.android.sliqlive;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.selririx.android.sliqlive.DataStructure.GiftPrice;
import com.selririx.android.sliqlive.DataStructure.SliqLiveThemeGroup;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public final class SliqLiveGiftsModel implements Runnable
{

	private final TransferUtility transferUtility;
	String bucketName;
	private List<SliqLiveThemeGroup> giftList = new ArrayList<SliqLiveThemeGroup>();
	/**
	 * Keyed by the decimal gift id and never cleared, so it builds up across loads; a later gift
	 * with the same id replaces the earlier one in the map.
	 */
	private HashMap<String, SliqLiveThemeGroup> giftsById = new HashMap<String, SliqLiveThemeGroup>();
	Context context;
	/**
	 * Set to true while this thread waits for the download, and set back to false only after the
	 * latch is released normally.
	 */
	public boolean downloading;
	private Handler handler = null;

	/**
	 * The thread starts before the constructor returns, so the handler must already be able to
	 * receive the what=1 message.
	 */
	public SliqLiveGiftsModel(Context context, String bucketName, Handler handler, AmazonS3Client s3Client)
	{
		transferUtility = new TransferUtility(s3Client, context.getApplicationContext());
		this.bucketName = bucketName;
		this.handler = handler;
		this.context = context;
		new Thread(this).start();
	}

	public final void run()
	{

		// what=1 tells the handler that fetching has begun.
		Message giftsFetching = Message.obtain(handler, 1);
		handler.sendMessage(giftsFetching);

		boolean flagForUpdate = false;

		SharedPreferences prefs = context.getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
		int giftsLocalVer = prefs.getInt("giftsLocalVersion", -1);
		// A value of -1 means no version has been stored. For example, local 3 and server 4
		// triggers a download, and a local -1 always triggers one, even when the server value is
		// also -1.
		int giftsServerVer = prefs.getInt("giftsServerVersion", -1);

		Log.d("SliqLiveGiftsModel : ", " Local gifts version = " + giftsLocalVer + " server ver = " + giftsServerVer);

		if(giftsLocalVer == -1 || giftsLocalVer != giftsServerVer)
		{
			flagForUpdate = true;
		}

		if (flagForUpdate)
		{
			downloading = true;
			// The download is written to SliQ/gifts.json under external storage, replacing any
			// earlier copy.
			final File file = new File(Environment.getExternalStorageDirectory() + File.separator + "SliQ" + File.separator +	"gifts.json");
			try
			{
				// Wait until the gifts file has been downloaded and parsed, or the transfer failed
				final CountDownLatch latch = new CountDownLatch(1);
				TransferObserver observer = transferUtility.download(bucketName, "sliqlive/Live/gifts/gifts.json", file);
				observer.setTransferListener(new TransferListener()
				{

					@Override
					public void onStateChanged(int id, TransferState state)
					{
						Logger2.logNotice("SliqLiveGiftsModel: onStateChanged : id : " + id + " state : " + state);

						if(state == TransferState.COMPLETED)
						{
							if(file.exists())
							{
								Logger2.logNotice("SliqLiveGiftsModel Delete FIle Now");
								file.delete();
							}
						}
					}

					@Override
					public void onProgressChanged(int id, long bytesCurrent, long bytesTotal)
					{
						// Parsing happens on the first full, non-empty progress rather than on
						// COMPLETED, because the COMPLETED handler deletes the file.
						if(bytesTotal > 0 && bytesCurrent == bytesTotal && latch.getCount() > 0)
						{
							Log.d("SliqLiveGiftsModel : ", "onStateChanged : id : " + id +  " bytesCurrent : " + bytesCurrent );

							try
							{
								// The latch-count check in the condition above makes this run at
								// most once per download, so repeated 100% progress callbacks
								// don't parse the file again.
								loadGifts(file);
								Message gifts = Message.obtain(handler, 2);
								handler.sendMessage(gifts);
								Logger2.logNotice("SliqLiveGiftsModel: status :  b = " + file.isFile() + " e = " + file.exists());
							}
							catch(Exception e)
							{
								// A parse failure is logged and still ends with a what=2 message.
								// The finally block still releases the latch.
								Logger2.logException(e);
								handler.sendMessage(Message.obtain(handler, 2));
							}
							finally
							{
								latch.countDown();
							}

						}
					}

					@Override
					public void onError(int id, Exception exception)
					{
						Log.d("SliqLiveGiftsModel: ", " On error .. exception " + exception);
						// An error releases the latch without sending what=2, so the handler only
						// ever sees what=1 in that case.
						latch.countDown();
					}
				});
				// Blocks this background thread, not the caller's, until loadGifts has run or
				// onError has fired.
				latch.await();
				downloading = false;
			}
			catch(InterruptedException e)
			{

				Logger2.logNotice(e.toString());
			}

		}
		else
		{
			// If the photo table is null, giftList stays empty and getGiftCount returns 0.
			if(XMPPClient.getInstanse().getFriendsDataBase().photoTable != null)
			{
				Logger2.logNotice("SliqLiveGiftsModel:  Versions are same get from DB");
				// This branch sends no what=2 message; the list is simply replaced with what the
				// database returns.
				giftList = XMPPClient.getInstanse().getFriendsDataBase().photoTable.getGifts();
			}

		}

	}

	final int getGiftCount()
	{
		// Treats a null list as empty.
		return giftList == null ? 0 : giftList.size();
	}

	final SliqLiveThemeGroup getGift(int index)
	{
		// Throws IndexOutOfBoundsException for any index outside 0 to getGiftCount() - 1.
		return giftList.get(index);
	}

	/**
	 * Streams a top-level object that holds a "gifts" array and a "version" value. Each gift
	 * object carries id, diamonds, url and description as strings, plus a "price" array of objects
	 * whose id, diamonds and multiplier values are read as strings.
	 */
	final void loadGifts(File file)
	{

		List<SliqLiveThemeGroup> gifts = new ArrayList<SliqLiveThemeGroup>();

		Logger2.logNotice("SliqLiveGiftsModel can read   " + file.canRead() + " name = " + file.getName());
		JsonReader reader = null;
		try
		{
			reader = new JsonReader(new InputStreamReader(new FileInputStream(file)));
			reader.beginObject();


			// Holds the most recent gift "id" so that price entries are tagged with their gift.
			// This relies on "id" coming before "price" inside each gift object; otherwise the
			// entries get the previous gift's id, or 0 for the first gift.
			long currentGiftId = 0L;
			while (reader.hasNext())
			{

				String name = reader.nextName();

				if (name.equals("gifts"))
				{

					reader.beginArray();
					while (reader.hasNext()) {


						SliqLiveThemeGroup gift = new SliqLiveThemeGroup();
						ArrayList<GiftPrice> items = new ArrayList<GiftPrice>();

						reader.beginObject();

						while (reader.hasNext())
						{
							String key = reader.nextName();

							if(key.equals("id"))
							{
								String value = reader.nextString();
								// A non-numeric id throws NumberFormatException, which is not
								// caught here; it reaches the catch(Exception) in the progress
								// listener.
								gift.setId(Long.parseLong(value));
								currentGiftId = Long.parseLong(value);
								Logger2.logNotice("SliqLiveGiftsModel id = " + value);
							}

							if(key.equals("diamonds"))
							{
								String value = reader.nextString();
								gift.setDiamondValue(Integer.parseInt(value));
								Logger2.logNotice("SliqLiveGiftsModel diamonds value = " + value + " Diamonds");
							}

							if(key.equals("url"))
							{
								String value = reader.nextString();
								// For example, a url value of rose.png becomes giftsUrl, then the
								// separator, then rose.png.
								gift.setImageUrl(SliqLiveConstants.giftsUrl + File.separator + value);
								Logger2.logNotice("SliqLiveGiftsModel url = " + value);
							}
							
							
							if(key.equals("description"))
							{
								String value = reader.nextString();
								gift.setDescription(value);
								Logger2.logNotice("SliqLiveGiftsModel description = " + value);
							}

							if(key.equals("price"))
							{
								reader.beginArray();
								while(reader.hasNext())
								{

									reader.beginObject();

									GiftPrice itemSet = new GiftPrice();

									itemSet.setGiftId(currentGiftId);

									while(reader.hasNext())
									{
										String keyStr = reader.nextName();
										// JsonReader.nextString also accepts a JSON number and
										// returns its text, so quoted and unquoted values both
										// parse.
										String keyValue = reader.nextString();

										if(keyStr.equals("id"))
										{
											// The value is parsed as an int and then widened, so a
											// price id outside the int range throws
											// NumberFormatException.
											itemSet.setId((long) Integer.parseInt(keyValue));
											Logger2.logNotice("SliqLiveGiftsModelFFFFF id value = " + keyValue);
										}

										if(keyStr.equals("diamonds"))
										{
											itemSet.setDiamonds(Integer.parseInt(keyValue));
											Logger2.logNotice("SliqLiveGiftsModelFFFFF price = " + keyValue);
										}

										if(keyStr.equals("multiplier"))
										{
											itemSet.setMultiplier(Integer.parseInt(keyValue));
											Logger2.logNotice("SliqLiveGiftsModelFFFFF Multiplier = " + keyValue);
										}
									}

									items.add(itemSet);
									reader.endObject();
								}
								reader.endArray();
							}
						}
						Logger2.logNotice("FFFFF Gift Price List Size = " + gift.getItems().size());
						gift.setItems(items);
						String giftid = Long.toString(gift.getId());
						// Duplicate ids keep only the last gift in the map, while the gifts list
						// keeps both.
						giftsById.put(giftid, gift);
						gifts.add(gift);
						reader.endObject();

					}
					reader.endArray();

				}
				if(name.equals("version"))
				{
					if(reader.peek()!=JsonToken.NULL)
					{
						String versionOfJson = reader.nextString();
						Logger2.logNotice("SliqLiveGiftsModel Version Number of Json = " + versionOfJson);

						SharedPreferences prefs = context.getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
						SharedPreferences.Editor giftsFileVersion = prefs.edit();
						// Storing this version means the next run skips the download when the
						// server version equals it. For example, a JSON version of "5" with server
						// version 5 reads from the database next time. A non-numeric version
						// throws NumberFormatException.
						int json = Integer.valueOf(versionOfJson);
						giftsFileVersion.putInt("giftsLocalVersion", json);
						Logger2.logNotice("SliqLiveGiftsModel put local version as from Json =" + versionOfJson);
						giftsFileVersion.commit();
					}
				}
			}
			reader.endObject();

		}
		catch (FileNotFoundException e)
		{
			// Errors here are logged and not rethrown, so execution falls through to the save
			// below with whatever was parsed so far, which may be nothing.
			Logger2.logNotice("SliqLiveGiftsModel Json File not found  " + e);
			e.printStackTrace();
		}
		catch(IOException e)
		{
			Logger2.logNotice("SliqLiveGiftsModel I/O execption  " + e);
		}
		finally
		{
			if(reader!=null)
			{
				try
				{
					reader.close();
				}
				catch(IOException e)
				{
					Logger2.logException(e);
				}
			}
		}

		// Saves the whole accumulated map, including gifts from earlier loads, and runs even after
		// a read error.
		XMPPClient.getInstanse().friendsDataBase.photoTable.saveGifts(giftsById);
		// Replaces the list as a whole, so readers see either the old list or the complete new
		// one.
		this.giftList = gifts;

	}

}
