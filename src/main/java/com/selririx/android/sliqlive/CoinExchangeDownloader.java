/*
 * Downloads a JSON map of coin-to-diamond exchange ranges from an S3 bucket on a worker thread
 * that the constructor starts, parses it into SliqLiveValueRange entries in coinRates, and saves
 * the JSON's version number in shared preferences. The handler gets what=1 when run begins and
 * what=2 once parsing returns normally or stops on an I/O error. A single-count CountDownLatch
 * keeps the worker thread waiting until the transfer listener releases it, either on the first
 * full, non-empty progress report or on a transfer error.
 */
package com.selririx.android.sliqlive;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.JsonReader;
import android.util.JsonToken;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.selririx.android.sliqlive.DataStructure.SliqLiveValueRange;
import com.selririx.sdk.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * this class generates the coin to Dynamond exchange rates
 *
 */
public final class CoinExchangeDownloader implements Runnable {

  /**
   * Stays null until a parse reads the whole top-level object; it is written from the progress
   * callback, not from the thread that runs run().
   */
  List<SliqLiveValueRange> coinRates = null;

  Handler handler;
  String bucket;
  Context context;
  TransferUtility transferUtility;
  private final String logTag = "CoinExchangeModel ";

  /**
   * The thread starts as the last step, so bucket, handler, context and transferUtility are all
   * assigned before run() reads them.
   */
  public CoinExchangeDownloader(Context context, String bucketName, Handler mHandler, AmazonS3Client amazonClient)
  {
    transferUtility = new TransferUtility(amazonClient, context.getApplicationContext());
    this.bucket = bucketName;
    this.handler = mHandler;
    this.context = context;
    Thread t = new Thread(this);
    t.start();
  }

  @Override
  public void run()
  {
    // what=1 tells the handler's owner that the download has begun, before any transfer is
    // requested.
    Message lMessage = Message.obtain(handler, 1);
    handler.sendMessage(lMessage);

    //Here we create a file on local storage to temporarily store the downloading file from s3 bucket
    final File giftsFile = new File(Environment.getExternalStorageDirectory()+File.separator+ "SliQ" + File.separator+"gifts.json");

    try
    {
      // One count: run() blocks in latch.await() until onProgressChanged finishes its parse or
      // onError fires, whichever comes first.
      final CountDownLatch latch = new CountDownLatch(1);
      // AWS.S3 TransferUtility
      TransferObserver observer = transferUtility.download(bucket , "sliqlive/Live/exchange/coin_diamond_map.json" , giftsFile);

        observer.setTransferListener(new TransferListener() {

          public void onStateChanged(int id, TransferState state) {
            Logger2.logNotice(logTag+ ": onStateChanged : id : " + id + " state : " + state);

            // Only COMPLETED is acted on; every other state is just logged above.
            switch(state){
              case COMPLETED:
                if(giftsFile.exists()){
                  Logger2.logNotice(logTag + " Delete FIle Now");
                  giftsFile.delete();
                }
                break;
            }
          }

          @Override
          public void onProgressChanged(int i, long bytesCurrent, long bytesTotal) {

              // Only the first report of full, non-empty progress enters here.
              if(bytesTotal > 0 && bytesCurrent == bytesTotal && latch.getCount() > 0){
                List<SliqLiveValueRange> subList;
                Logger2.logNotice(logTag + " : onStateChanged : id : " + i + " bytesCurrent : " + bytesCurrent);
                try {

                  // A fresh list is filled and only assigned to coinRates after endObject, so a
                  // half-read file never replaces earlier rates.
                  subList = new ArrayList<SliqLiveValueRange>();
                  JsonReader reader;

                  /*
                  * Here we read the local json file downloaded through s3Transfer utility previously.
                  * we parse the file and get the list of SliQLiveValueRange objects from coints2dimonds object, we get the
                  * version and store that locally in shared preferences
                  * */
                  Logger2.logNotice(logTag + " can read  "+" " + giftsFile.canRead() +" name = " +giftsFile.getName());
                  // Left null until the stream opens, so the finally block closes the reader only
                  // if one was made.
                  reader = null;
                  try {
                    FileInputStream fi = new FileInputStream(giftsFile);
                    InputStreamReader in = new InputStreamReader(fi);
                    reader = new JsonReader(in);
                    // Expects a top-level object; for example
                    // {"coins2diamonds":[{"id":"1","coins":"100","diamonds":"10"}],"version":"3"}
                    // yields one range with id 1, 100 coins and 10 diamonds, and stores version 3.
                    reader.beginObject();
                    while (reader.hasNext()) {

                      String name = reader.nextName();
                      if (name.equals("coins2diamonds")) {
                        reader.beginArray();
                        while (reader.hasNext()) {
                          SliqLiveValueRange range = new SliqLiveValueRange();
                          reader.beginObject();
                          while (reader.hasNext()) {
                            String innerName = reader.nextName();
                            if (innerName.equals("id")) {
                              // Values are read with nextString and then Integer.parseInt; a
                              // non-integer throws NumberFormatException, which skips the
                              // coinRates assignment and the what=2 message and lands in the outer
                              // catch.
                              String id = reader.nextString();
                              range.setId(Integer.parseInt(id));
                              Logger2.logNotice(logTag + " id = " + id);
                            }
                            if (innerName.equals("diamonds")) {
                              String diamonds = reader.nextString();
                              range.setDiamonds(Integer.parseInt(diamonds));
                              Logger2.logNotice(logTag + " diamonds value = " + diamonds + " Diamonds");
                            }
                            if (innerName.equals("coins")) {
                              String url = reader.nextString();
                              range.setCoins(Integer.parseInt(url));
                              Logger2.logNotice(logTag + " url = " + url);
                            }
                          }
                          // Each range is added only after all of its keys are read, so one array
                          // element gives one entry.
                          subList.add(range);
                          reader.endObject();
                        }
                        reader.endArray();
                      }
                      if (name.equals("version")){
                        if (reader.peek() != JsonToken.NULL) {
                          String version = reader.nextString();
                          Logger2.logNotice(logTag + " Version Number of Json = " + version);

                          // Mode 0 is Context.MODE_PRIVATE; the version is stored under
                          // "coin2DiamondListVer".
                          SharedPreferences.Editor spEditor22 = context.getSharedPreferences("Cliyp", 0).edit();
                          spEditor22.putInt("coin2DiamondListVer", Integer.valueOf(version));
                          Logger2.logNotice(logTag + " put local version as from Json =" + version);
                          // commit writes synchronously on this callback's thread before parsing
                          // continues.
                          spEditor22.commit();
                        }
                      }
                    }
                    reader.endObject();
                    coinRates = subList;

                  } catch (FileNotFoundException fe) {
                    Logger2.logNotice(logTag + " Json File not found  " + fe);
                    fe.printStackTrace();
                  } catch (IOException e) {
                    Logger2.logNotice(logTag + " I/O execption  " + e);
                  } finally {
                    if (reader != null) {
                      try {
                        reader.close();
                      } catch (IOException e) {
                        Logger2.logException(e);
                      }
                    }
                  }

                  // Sent whether parsing succeeded or hit an I/O error, so the receiver must not
                  // assume coinRates is set.
                  Message lMessage = Message.obtain(handler, 2);
                  handler.sendMessage(lMessage);
                  Logger2.logNotice(logTag + ": status :  b = " + giftsFile.isFile() + " e = " + giftsFile.exists());
                }
                catch(Exception e){}
                finally {
                  // In finally so the waiting run() thread is released even when parsing throws.
                  latch.countDown();
                }
              }
            }
          @Override
          public void onError(int id, Exception e) {
            Logger2.logNotice(logTag + ":  On error .. exception " + e);
            // Also releases the latch, so a failed transfer still ends run() without sending
            // what=2.
            latch.countDown();
          }
        });

      // On interruption run() logs and returns, leaving the listener attached.
      latch.await();
    }
    catch(InterruptedException ie)
    {
      Logger2.logNotice(ie.toString());
    }
  }
}
