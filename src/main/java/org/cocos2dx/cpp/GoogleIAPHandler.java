/*
 * Drives Google Play in-app billing through an IabHelper and reports each outcome to native code
 * through static GoogleIAPJniHelper calls. CheckGooglePlay, startBuyItem and StartGoogleBuy each
 * create the helper lazily and start its setup. When setup succeeds, the code either queries the
 * inventory or launches a purchase flow, and the query, purchase and consume listeners store the
 * payload, JSON and signature in fields before notifying native code. UseGoogleItem and the two
 * dialog methods post messages that handleMessage processes on the handler's thread. setPublicKey
 * and setBuyIdArray must run before the first helper is created.
 */
package org.cocos2dx.cpp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.asian.entertainment.R;
import com.asian.entertainment.util.IabHelper;
import com.asian.entertainment.util.IabResult;
import com.asian.entertainment.util.Inventory;
import com.asian.entertainment.util.Purchase;

import java.lang.ref.WeakReference;

/**
 * The no-argument Handler constructor binds to the Looper of the constructing thread, so
 * handleMessage, useItem and every AlertDialog run on that thread. The constructing thread must
 * therefore have a Looper.
 */
public class GoogleIAPHandler extends Handler{

    private static final String TAG = "GoogleIAPHandler";
    
    GoogleIAPHandler mHandler = null;
	
    /**
     * Held weakly so this handler does not keep the activity from being collected; get() returns
     * null once it has been.
     */
    private WeakReference<AppActivity> mActivity;
    
    /**
     * Gates most Log.w calls, but not all of them: the SKU count log and the helper's own debug
     * logging (enabled with true) are emitted regardless of this flag.
     */
    public static boolean debug = false;

    /**
     * Thirteen product ids filled by setBuyIdArray. Every listener walks slots 0 to 12 in index
     * order, and a slot that was never set stays null.
     */
    public String[] SKU_COINS = new String[13];
    
    /* this will be used by all message sent between main thread and handler to indicate the functions call */
    public final static int HANDLER_GOOGLE_DOWNLOAD_OBB = 0;
    /**
     * Posted by UseGoogleItem; handleMessage answers by calling useItem on the handler's thread.
     */
    public final static int HANDLER_GOOGLE_USE_ITEM = 1;
    /**
     * The error and fail dialogs differ only in their button label, and both call googleBuyFail
     * with the same value when dismissed.
     */
    public final static int HANDLER_GOOGLE_DIALOG_IAP_ERROR = 2;
    public final static int HANDLER_GOOGLE_DIALOG_IAP_FAIL = 3;
    
    /**
     * Created lazily by whichever of CheckGooglePlay, startBuyItem or StartGoogleBuy runs first.
     * Nothing in this class sets it back to null, so a helper whose setup failed stays in place
     * with mSetupDone false.
     */
    public IabHelper mHelper = null;
    
    static final int RC_REQUEST = 10001; // arbitrary request code for the purchase dialog
    
    /**
     * The most recent purchase JSON and signature recorded by a listener, exposed through
     * getPurchaseData and getDataSignature.
     */
    public String purchaseData = "";
    public String dataSignature = "";
    /**
     * Only setPurchase writes this; the listeners fill the separate string fields instead.
     */
    public Purchase purchase = null ;

    public GoogleIAPHandler(AppActivity thisActivity)
	{
		// Keeps only a weak link, so the activity can be released while messages are still queued.
		mActivity = new WeakReference<AppActivity>(thisActivity);
		//将当前类的对象赋值给mHandler
    	mHandler = this;
	}
    
    //在java端设置购买id
    public void setBuyIdArray(int pos, String buyId) {
    	if (debug == true)
    	{
    		Log.w(TAG , "setBuyIdArray == pos == " + pos);
            Log.w(TAG , "setBuyIdArray == buyId == " + buyId);
    	}
        // pos must be 0 to 12, or the store throws ArrayIndexOutOfBoundsException. Writing the
        // same slot twice replaces the earlier id.
        SKU_COINS[pos] = buyId;
    }

    // 公钥
    private String BASE64_PUBLIC_KEY = "";
    public String getPublicKey()
    {
    	return BASE64_PUBLIC_KEY;
    }
    /**
     * The key is read only when an IabHelper is created, so a key set after the first helper
     * exists has no effect on it.
     */
    public void setPublicKey(String strKey) 
    {
        BASE64_PUBLIC_KEY = strKey;
    }

    /**
     * Messages with any other what value fall through the switch and are ignored.
     */
    @Override  
    public void handleMessage(Message inputMessage) {    
     switch (inputMessage.what) {  
        // The download message is accepted but does nothing.
        case HANDLER_GOOGLE_DOWNLOAD_OBB: {
        	break;
        }      
        // useItem reads mHelper.mSetupDone directly, so one of the setup methods must have created
        // the helper before this message arrives.
        case HANDLER_GOOGLE_USE_ITEM: {    // 检索并消耗相应的商品  
        	useItem();
        	break;
        }  
        case HANDLER_GOOGLE_DIALOG_IAP_ERROR: {
        	// The sender packs the title and text into a DialogMessage stored in obj. Any other
        	// obj type makes this cast throw ClassCastException.
        	DialogMessage dm = (DialogMessage)inputMessage.obj;
        	// The dialog is not cancelable, so its OK button is the only way out, and that button
        	// calls googleBuyFail(10020).
        	new AlertDialog.Builder(mActivity.get())
            .setTitle(dm.title)
            .setCancelable(false)
            .setMessage(dm.msg)
            .setNegativeButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) { 
                        dialog.dismiss();
                        GoogleIAPJniHelper.googleBuyFail(10020);
                    }
                }
            )
            .create().show();
        	break;
        }
        case HANDLER_GOOGLE_DIALOG_IAP_FAIL: {
        	DialogMessage dm = (DialogMessage)inputMessage.obj;
        	// Built the same way as the error dialog but with the buyfail_btn label. Dismissing it
        	// also calls googleBuyFail(10020), so native code cannot tell the two dialogs apart by
        	// this call.
        	new AlertDialog.Builder(mActivity.get())
            .setTitle(dm.title)
            .setCancelable(false)
            .setMessage(dm.msg)
            .setNegativeButton(R.string.buyfail_btn,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) { 
                        dialog.dismiss();
                        GoogleIAPJniHelper.googleBuyFail(10020);
                    }
                }
            )
            .create().show();
        	break;
        } 
       }  
      
    }
	
    //验证购买信息，客户端不做校验，始终通过
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        return true;
    }
    

    /**
     * 初始化检查google play
     */
    public void CheckGooglePlay()
    {
      if (debug == true)   
        Log.w(TAG, "CheckGooglePlay");
      
      // Only the first call creates the helper and starts setup; a successful setup queries the
      // inventory, and its listener reports either a pending purchase or completion. Any later
      // call skips setup and calls googleCheckComplete(10025) at once.
      if(null == mHelper)
      {
    	  if (debug == true)
              Log.w(TAG, "Creating IAB helper.");

          // The key is read now, so setPublicKey must already have run.
          mHelper = new IabHelper(mActivity.get(), getPublicKey());
          // 可选 
          mHelper.flagEndAsync();
      
          // 可选
          mHelper.enableDebugLogging(true);
          if (debug == true)
          Log.w(TAG, "Starting setup.");

          mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
              public void onIabSetupFinished(IabResult result) {
                  
                  	if (debug == true)
                        Log.w(TAG, "Setup finished.");

                      // On failure the error dialog is posted and no inventory query starts, so
                      // googleCheckComplete is not called for this attempt.
                      if (!result.isSuccess()) {
                      	mHelper.flagEndAsync();
          				showIapErrorDialog(
          						mActivity.get().getResources().getString(R.string.billing_not_supported_title),
          						mActivity.get().getResources().getString(R.string.billing_not_supported_message));
                          return;
                      }
        			// Guards the query below against a null helper.
        			if(mHelper == null)
       					return;
                      
                      if (debug == true)
                      Log.w(TAG, "Setup successful. Querying inventory.");   
                      // Hands off to mGotInventoryListenerSetup, which reports owned items but
                      // does not consume them.
                      mHelper.queryInventoryAsync(mGotInventoryListenerSetup);
              }
          });
      }
      else
      {
    	mHelper.flagEndAsync();
      	GoogleIAPJniHelper.googleCheckComplete(10025);
      	return;
      }
    }
   
    public void startBuyItem()
    {
        // This method acts only when no helper exists yet; if one is already present, the call
        // does nothing.
        if (mHelper == null)   
        {
        	if (debug == true)
                Log.w(TAG, "Creating IAB helper.");
            // 创建helper，参数包括上下文环境和公钥
            mHelper = new IabHelper(mActivity.get(), getPublicKey());//activity,public key
            // 可选
            mHelper.flagEndAsync();
            
            // 可选
            mHelper.enableDebugLogging(true);
            
            if (debug == true)
            Log.w(TAG, "Starting setup.");
            
            // 初始化，以及支付开始的异步回调
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                
                public void onIabSetupFinished(IabResult result) {
                	if (debug == true)
                        Log.w(TAG, "Setup finished.");
                    if (!result.isSuccess()) {
                    	mHelper.flagEndAsync();                    	
        				showIapErrorDialog(
        						mActivity.get().getResources().getString(R.string.billing_not_supported_title),
        						mActivity.get().getResources().getString(R.string.billing_not_supported_message));
                    }
                    
                    if (mHelper == null)
       					return;                      
                    if (debug == true)
                    Log.w(TAG, "Setup successful. Querying inventory.");
                    // Uses the consuming listener, so an owned SKU found here is consumed rather
                    // than only reported.
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            });
        }
    }
    
    //CheckGooglePlay的异步回调
    IabHelper.QueryInventoryFinishedListener mGotInventoryListenerSetup = new IabHelper.QueryInventoryFinishedListener() {
        // Reports at most one owned purchase per query, because the chain tests slots 0 to 12 in
        // order and the first owned SKU wins. For example, if slots 2 and 5 are both owned, slot
        // 2's payload, JSON and signature are recorded and googleBuySucessForHall(10025) is
        // called, while slot 5 waits for a later query. When no slot is owned,
        // googleCheckComplete(10025) is called instead.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
      	  if (debug == true)
            Log.w(TAG, "Query inventory finished.");
            // A null helper ends the callback before any result is sent to native code.
            if (mHelper == null) return;
            // A failed query shows the error dialog and sends no completion callback.
            if (result.isFailure()) {
            	mHelper.flagEndAsync();
              
				showIapErrorDialog(
						mActivity.get().getResources().getString(R.string.billing_not_supported_title),
						mActivity.get().getResources().getString(R.string.billing_not_supported_message));
               return;
            }                      
            if (debug == true)
    		  Log.w(TAG, "Query inventory was successful.");
            
    		// Logged whether or not debug is set; SKU_COINS has a fixed size, so this always
    		// prints 13.
    		Log.w(TAG, "SKU_COINS.length == " + SKU_COINS.length);

            // Each lookup returns null when the inventory holds no purchase for that id.
            Purchase gasPurchase1 = inventory.getPurchase(SKU_COINS[0]);
	        Purchase gasPurchase2 = inventory.getPurchase(SKU_COINS[1]);
	        Purchase gasPurchase3 = inventory.getPurchase(SKU_COINS[2]);
	        Purchase gasPurchase4 = inventory.getPurchase(SKU_COINS[3]);
	        Purchase gasPurchase5 = inventory.getPurchase(SKU_COINS[4]);
	        Purchase gasPurchase6 = inventory.getPurchase(SKU_COINS[5]);
	        Purchase gasPurchase7 = inventory.getPurchase(SKU_COINS[6]);
	        Purchase gasPurchase8 = inventory.getPurchase(SKU_COINS[7]);
	        Purchase gasPurchase9 = inventory.getPurchase(SKU_COINS[8]);
	        Purchase gasPurchase10 = inventory.getPurchase(SKU_COINS[9]);	
	        Purchase gasPurchase11 = inventory.getPurchase(SKU_COINS[10]);
	        Purchase gasPurchase12 = inventory.getPurchase(SKU_COINS[11]);	
	        Purchase gasPurchase13 = inventory.getPurchase(SKU_COINS[12]);

	        if (gasPurchase1 != null && verifyDeveloperPayload(gasPurchase1)) {
	        	if (debug == true)
	        	{
		            Log.w("QueryInventoryFinished", "gasPurchase1");
		            Log.w("QueryInventoryFinished", "PayId" + gasPurchase1.getDeveloperPayload());
		            Log.w("QueryInventoryFinished", "PurchaseData" + gasPurchase1.getOriginalJson());
		            Log.w("QueryInventoryFinished", "DataSignature" + gasPurchase1.getSignature());	        		
	        	}
	            // For purchases started by StartGoogleBuy, the payload is the purchase id in
	            // decimal text, so "7" parses back to 7. A payload that is not a decimal int
	            // throws NumberFormatException, and the rest of this branch is skipped.
	            setPurchasID(Integer.parseInt(gasPurchase1.getDeveloperPayload()));
	            // The payload is also stored as PayId here, replacing the SKU that StartGoogleBuy
	            // stored there.
	            setPayId(gasPurchase1.getDeveloperPayload());
	            setPurchaseData(gasPurchase1.getOriginalJson());
	            setDataSignature(gasPurchase1.getSignature());
	            
	            // Native code is notified only after all four fields are set, so it can read them
	            // as soon as this call arrives.
	            GoogleIAPJniHelper.googleBuySucessForHall(10025);	            
	        } else if (gasPurchase2 != null && verifyDeveloperPayload(gasPurchase2)) {
	        	if (debug == true)
	        	{
		            Log.w("QueryInventoryFinished", "gasPurchase2");
		            Log.w("QueryInventoryFinished", "PayId" + gasPurchase2.getDeveloperPayload());
		            Log.w("QueryInventoryFinished", "PurchaseData" + gasPurchase2.getOriginalJson());
		            Log.w("QueryInventoryFinished", "DataSignature" + gasPurchase2.getSignature());	        		
	        	}
	            setPurchasID(Integer.parseInt(gasPurchase2.getDeveloperPayload()));
	            setPayId(gasPurchase2.getDeveloperPayload());
	            setPurchaseData(gasPurchase2.getOriginalJson());
	            setDataSignature(gasPurchase2.getSignature());
	            
	            GoogleIAPJniHelper.googleBuySucessForHall(10025);
	        } else if (gasPurchase3 != null && verifyDeveloperPayload(gasPurchase3)) {
	        	if (debug == true)
	        	{
		            Log.w("QueryInventoryFinished", "gasPurchase3");
		            Log.w("QueryInventoryFinished", "PayId" + gasPurchase3.getDeveloperPayload());
		            Log.w("QueryInventoryFinished", "PurchaseData" + gasPurchase3.getOriginalJson());
		            Log.w("QueryInventoryFinished", "DataSignature" + gasPurchase3.getSignature());	        		
	        	}
	            setPurchasID(Integer.parseInt(gasPurchase3.getDeveloperPayload()));
	            setPayId(gasPurchase3.getDeveloperPayload());
	            setPurchaseData(gasPurchase3.getOriginalJson());
	            setDataSignature(gasPurchase3.getSignature());
	            
	            GoogleIAPJniHelper.googleBuySucessForHall(10025);
	        } else if (gasPurchase4 != null && verifyDeveloperPayload(gasPurchase4)) {
	        	if (debug == true)
	        	{
		            Log.w("QueryInventoryFinished", "gasPurchase4");
		            Log.w("QueryInventoryFinished", "PayId" + gasPurchase4.getDeveloperPayload());
		            Log.w("QueryInventoryFinished", "PurchaseData" + gasPurchase4.getOriginalJson());
		            Log.w("QueryInventoryFinished", "DataSignature" + gasPurchase4.getSignature());	        		
	        	}
	            setPurchasID(Integer.parseInt(gasPurchase4.getDeveloperPayload()));
	            setPayId(gasPurchase4.getDeveloperPayload());
	            setPurchaseData(gasPurchase4.getOriginalJson());
	            setDataSignature(gasPurchase4.getSignature());
	            
	            GoogleIAPJniHelper.googleBuySucessForHall(10025);
	        } else if (gasPurchase5 != null && verifyDeveloperPayload(gasPurchase5)) {
	        	if (debug == true)
	        	{
		            Log.w("QueryInventoryFinished", "gasPurchase5");
		            Log.w("QueryInventoryFinished", "PayId" + gasPurchase5.getDeveloperPayload());
		            Log.w("QueryInventoryFinished", "PurchaseData" + gasPurchase5.getOriginalJson());
		            Log.w("QueryInventoryFinished", "DataSignature" + gasPurchase5.getSignature());	        		
	        	}
	            setPurchasID(Integer.parseInt(gasPurchase5.getDeveloperPayload()));
	            setPayId(gasPurchase5.getDeveloperPayload());
	            setPurchaseData(gasPurchase5.getOriginalJson());
	            setDataSignature(gasPurchase5.getSignature());
	            
	            GoogleIAPJniHelper.googleBuySucessForHall(10025);
	        } else if (gasPurchase6 != null && verifyDeveloperPayload(gasPurchase6)) {
	        	if (debug == true)
	        	{
		            Log.w("QueryInventoryFinished", "gasPurchase6");
		            Log.w("QueryInventoryFinished", "PayId=" + gasPurchase6.getDeveloperPayload());
		            Log.w("QueryInventoryFinished", "PurchaseData=" + gasPurchase6.getOriginalJson());
		            Log.w("QueryInventoryFinished", "DataSignature=" + gasPurchase6.getSignature());        		
	        	}

	            setPurchasID(Integer.parseInt(gasPurchase6.getDeveloperPayload()));
	            setPayId(gasPurchase6.getDeveloperPayload());
	            setPurchaseData(gasPurchase6.getOriginalJson());
	            setDataSignature(gasPurchase6.getSignature());
	            
	            GoogleIAPJniHelper.googleBuySucessForHall(10025);
	        } else if (gasPurchase7 != null && verifyDeveloperPayload(gasPurchase7)) {
	        	if (debug == true)
	        	{
		            Log.w("QueryInventoryFinished", "gasPurchase7");
		            Log.w("QueryInventoryFinished", "PayId=" + gasPurchase7.getDeveloperPayload());
		            Log.w("QueryInventoryFinished", "PurchaseData=" + gasPurchase7.getOriginalJson());
		            Log.w("QueryInventoryFinished", "DataSignature=" + gasPurchase7.getSignature());        		
	        	}

	            setPurchasID(Integer.parseInt(gasPurchase7.getDeveloperPayload()));
	            setPayId(gasPurchase7.getDeveloperPayload());
	            setPurchaseData(gasPurchase7.getOriginalJson());
	            setDataSignature(gasPurchase7.getSignature());
	            
	            GoogleIAPJniHelper.googleBuySucessForHall(10025);
	           } else if (gasPurchase8 != null && verifyDeveloperPayload(gasPurchase8)) {
	        	   if (debug == true)
	        	   {
		               Log.w("QueryInventoryFinished", "gasPurchase8");
		               Log.w("QueryInventoryFinished", "PayId=" + gasPurchase8.getDeveloperPayload());
		               Log.w("QueryInventoryFinished", "PurchaseData=" + gasPurchase8.getOriginalJson());
		               Log.w("QueryInventoryFinished", "DataSignature=" + gasPurchase8.getSignature());	        		   
	        	   }

	               setPurchasID(Integer.parseInt(gasPurchase8.getDeveloperPayload()));
	               setPayId(gasPurchase8.getDeveloperPayload());
	               setPurchaseData(gasPurchase8.getOriginalJson());
	               setDataSignature(gasPurchase8.getSignature());
	            
	               GoogleIAPJniHelper.googleBuySucessForHall(10025);
	        } else if (gasPurchase9 != null && verifyDeveloperPayload(gasPurchase9)) {        		
	        	if (debug == true)
	        	{
		            Log.w("QueryInventoryFinished", "gasPurchase9");
		            Log.w("QueryInventoryFinished", "PayId=" + gasPurchase9.getDeveloperPayload());
		            Log.w("QueryInventoryFinished", "PurchaseData=" + gasPurchase9.getOriginalJson());
		            Log.w("QueryInventoryFinished", "DataSignature=" + gasPurchase9.getSignature());        		
	        	}

	            setPurchasID(Integer.parseInt(gasPurchase9.getDeveloperPayload()));
	            setPayId(gasPurchase9.getDeveloperPayload());
	            setPurchaseData(gasPurchase9.getOriginalJson());
	            setDataSignature(gasPurchase9.getSignature());
	            
	            GoogleIAPJniHelper.googleBuySucessForHall(10025);
	        } else if (gasPurchase10 != null && verifyDeveloperPayload(gasPurchase10)) {        		
	        	if (debug == true)
	        	{
		            Log.w("QueryInventoryFinished", "gasPurchase10");
		            Log.w("QueryInventoryFinished", "PayId=" + gasPurchase10.getDeveloperPayload());
		            Log.w("QueryInventoryFinished", "PurchaseData=" + gasPurchase10.getOriginalJson());
		            Log.w("QueryInventoryFinished", "DataSignature=" + gasPurchase10.getSignature());        		
	        	}

	            setPurchasID(Integer.parseInt(gasPurchase10.getDeveloperPayload()));
	            setPayId(gasPurchase10.getDeveloperPayload());
	            setPurchaseData(gasPurchase10.getOriginalJson());
	            setDataSignature(gasPurchase10.getSignature());
	            
	            GoogleIAPJniHelper.googleBuySucessForHall(10025);
	        } else if (gasPurchase11 != null && verifyDeveloperPayload(gasPurchase11)) {        		
	        	if (debug == true)
	        	{
		            Log.w("QueryInventoryFinished", "gasPurchase11");
		            Log.w("QueryInventoryFinished", "PayId=" + gasPurchase11.getDeveloperPayload());
		            Log.w("QueryInventoryFinished", "PurchaseData=" + gasPurchase11.getOriginalJson());
		            Log.w("QueryInventoryFinished", "DataSignature=" + gasPurchase11.getSignature());        		
	        	}

	            setPurchasID(Integer.parseInt(gasPurchase11.getDeveloperPayload()));
	            setPayId(gasPurchase11.getDeveloperPayload());
	            setPurchaseData(gasPurchase11.getOriginalJson());
	            setDataSignature(gasPurchase11.getSignature());
	            
	            GoogleIAPJniHelper.googleBuySucessForHall(10025);
	        } else if (gasPurchase12 != null && verifyDeveloperPayload(gasPurchase12)) {        		
	        	if (debug == true)
	        	{
	        		Log.w("QueryInventoryFinished", "gasPurchase12");
	        		Log.w("QueryInventoryFinished", "PayId=" + gasPurchase12.getDeveloperPayload());
	        		Log.w("QueryInventoryFinished", "PurchaseData=" + gasPurchase12.getOriginalJson());
	        		Log.w("QueryInventoryFinished", "DataSignature=" + gasPurchase12.getSignature());        		
	        	}

	            setPurchasID(Integer.parseInt(gasPurchase12.getDeveloperPayload()));
	            setPayId(gasPurchase12.getDeveloperPayload());
	            setPurchaseData(gasPurchase12.getOriginalJson());
	            setDataSignature(gasPurchase12.getSignature());
	            
	            GoogleIAPJniHelper.googleBuySucessForHall(10025);
	        } else if (gasPurchase13 != null && verifyDeveloperPayload(gasPurchase13)) {        		
	        	if (debug == true)
	        	{
	        		Log.w("QueryInventoryFinished", "gasPurchase13");
	        		Log.w("QueryInventoryFinished", "PayId=" + gasPurchase13.getDeveloperPayload());
	        		Log.w("QueryInventoryFinished", "PurchaseData=" + gasPurchase13.getOriginalJson());
	        		Log.w("QueryInventoryFinished", "DataSignature=" + gasPurchase13.getSignature());        		
	        	}

	            setPurchasID(Integer.parseInt(gasPurchase13.getDeveloperPayload()));
	            setPayId(gasPurchase13.getDeveloperPayload());
	            setPurchaseData(gasPurchase13.getOriginalJson());
	            setDataSignature(gasPurchase13.getSignature());
	            
	            GoogleIAPJniHelper.googleBuySucessForHall(10025);
	        } else {
	        	
	        	if (debug == true)	        	
		            Log.w("QueryInventoryFinished", "没有库存");
	        		
	        	// No owned purchase was found, so this sends googleCheckComplete(10025), the same
	        	// call CheckGooglePlay makes when a helper already exists.
	        	GoogleIAPJniHelper.googleCheckComplete(10025);
	        }	        
        }
    };

    //库存查询后消耗已购商品的异步回调
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Consumes at most one owned purchase per query: the lowest-numbered owned slot. The
		// result arrives in mConsumeFinishedListener. Unlike the setup listener, this one sends
		// nothing when no SKU is owned, so an empty inventory produces no native callback.
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			if (debug == true)
				Log.w(TAG, "Query inventory finished.");
			if (mHelper == null)
				return;
			// A failed query shows the error dialog and nothing else.
			if (result.isFailure()) {
				mHelper.flagEndAsync();
				showIapErrorDialog(
						mActivity.get().getResources().getString(R.string.billing_not_supported_title),
						mActivity.get().getResources().getString(R.string.billing_not_supported_message));
				return;
			}
			if (debug == true)
				Log.w(TAG, "Query inventory was successful.");

			Purchase gasPurchase1 = inventory.getPurchase(SKU_COINS[0]);
			Purchase gasPurchase2 = inventory.getPurchase(SKU_COINS[1]);
			Purchase gasPurchase3 = inventory.getPurchase(SKU_COINS[2]);
			Purchase gasPurchase4 = inventory.getPurchase(SKU_COINS[3]);
			Purchase gasPurchase5 = inventory.getPurchase(SKU_COINS[4]);
			Purchase gasPurchase6 = inventory.getPurchase(SKU_COINS[5]);
			Purchase gasPurchase7 = inventory.getPurchase(SKU_COINS[6]);
			Purchase gasPurchase8 = inventory.getPurchase(SKU_COINS[7]);
			Purchase gasPurchase9 = inventory.getPurchase(SKU_COINS[8]);
			Purchase gasPurchase10 = inventory.getPurchase(SKU_COINS[9]);
			Purchase gasPurchase11 = inventory.getPurchase(SKU_COINS[10]);
			Purchase gasPurchase12 = inventory.getPurchase(SKU_COINS[11]);
			Purchase gasPurchase13 = inventory.getPurchase(SKU_COINS[12]);

			if (gasPurchase1 != null
					&& verifyDeveloperPayload(gasPurchase1)) {
				if (debug == true)
					Log.w(TAG, "We have SKU_COIN_1. Consuming it.");
				// consumeAsync is asynchronous, and IabHelper runs one async operation at a time,
				// so another query or purchase should wait until mConsumeFinishedListener has run.
				mHelper.consumeAsync(
						inventory.getPurchase(SKU_COINS[0]),
						mConsumeFinishedListener);
			} else if (gasPurchase2 != null
					&& verifyDeveloperPayload(gasPurchase2)) {
				if (debug == true)
					Log.w(TAG, "We have SKU_COIN_2. Consuming it.");
				mHelper.consumeAsync(
						inventory.getPurchase(SKU_COINS[1]),
						mConsumeFinishedListener);
			} else if (gasPurchase3 != null
					&& verifyDeveloperPayload(gasPurchase3)) {
				if (debug == true)
					Log.w(TAG, "We have SKU_COIN_3. Consuming it.");
				mHelper.consumeAsync(
						inventory.getPurchase(SKU_COINS[2]),
						mConsumeFinishedListener);
			} else if (gasPurchase4 != null
					&& verifyDeveloperPayload(gasPurchase4)) {
				if (debug == true)
					Log.w(TAG, "We have SKU_COIN_4. Consuming it.");
				mHelper.consumeAsync(
						inventory.getPurchase(SKU_COINS[3]),
						mConsumeFinishedListener);
			} else if (gasPurchase5 != null
					&& verifyDeveloperPayload(gasPurchase5)) {
				if (debug == true)
					Log.w(TAG, "We have SKU_COIN_5. Consuming it.");
				mHelper.consumeAsync(
						inventory.getPurchase(SKU_COINS[4]),
						mConsumeFinishedListener);
			} else if (gasPurchase6 != null
					&& verifyDeveloperPayload(gasPurchase6)) {
				if (debug == true)
					Log.w(TAG, "We have SKU_COIN_6. Consuming it.");
				mHelper.consumeAsync(
						inventory.getPurchase(SKU_COINS[5]),
						mConsumeFinishedListener);
			} else if (gasPurchase7 != null
					&& verifyDeveloperPayload(gasPurchase7)) {
				if (debug == true)
					Log.w(TAG, "We have SKU_COIN_7. Consuming it.");
				mHelper.consumeAsync(
						inventory.getPurchase(SKU_COINS[6]),
						mConsumeFinishedListener);
			} else if (gasPurchase8 != null
					&& verifyDeveloperPayload(gasPurchase8)) {
				if (debug == true)
					Log.w(TAG, "We have SKU_COIN_8. Consuming it.");
				mHelper.consumeAsync(
						inventory.getPurchase(SKU_COINS[7]),
						mConsumeFinishedListener);
			} else if (gasPurchase9 != null
					&& verifyDeveloperPayload(gasPurchase9)) {
				if (debug == true)
					Log.w(TAG, "We have SKU_COIN_9. Consuming it.");
				mHelper.consumeAsync(
						inventory.getPurchase(SKU_COINS[8]),
						mConsumeFinishedListener);
			} else if (gasPurchase10 != null
					&& verifyDeveloperPayload(gasPurchase10)) {
				if (debug == true)
					Log.w(TAG, "We have SKU_COIN_10. Consuming it.");
				mHelper.consumeAsync(
						inventory.getPurchase(SKU_COINS[9]),
						mConsumeFinishedListener);
			} else if (gasPurchase11 != null
					&& verifyDeveloperPayload(gasPurchase11)) {
				if (debug == true)
					Log.w(TAG, "We have SKU_COIN_11. Consuming it.");
				mHelper.consumeAsync(
						inventory.getPurchase(SKU_COINS[10]),
						mConsumeFinishedListener);
			} else if (gasPurchase12 != null
					&& verifyDeveloperPayload(gasPurchase12)) {
				if (debug == true)
					Log.w(TAG, "We have SKU_COIN_12. Consuming it.");
				mHelper.consumeAsync(
						inventory.getPurchase(SKU_COINS[11]),
						mConsumeFinishedListener);
			}else if (gasPurchase13 != null
					&& verifyDeveloperPayload(gasPurchase13)) {
				if (debug == true)
					Log.w(TAG, "We have SKU_COIN_13. Consuming it.");
				mHelper.consumeAsync(
						inventory.getPurchase(SKU_COINS[12]),
						mConsumeFinishedListener);
			}
		}
	};

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // On success, the payload, JSON and signature are recorded and googleConsumeSuccess(10026)
        // is called. A failed consume sends nothing to native code and shows no dialog. Unlike the
        // setup inventory path, this listener leaves PayId unchanged.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
        	if (debug == true)
        	Log.w(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            // A null helper skips both the recording and the native callback, even when the
            // consume succeeded.
            if (mHelper == null) return;

            if (result.isSuccess()) {
            	if (debug == true)
                {
	                Log.w("", "消耗物品成功向服务器申请金币");
	                Log.w(TAG, "Consumption successful.Provisioning.");
	                
	                Log.w("QueryInventoryFinished", "purchase");
	                Log.w("QueryInventoryFinished", "PurchasID ＝"+purchase.getDeveloperPayload());
	                Log.w("QueryInventoryFinished", "PurchaseData ＝"+purchase.getOriginalJson());//支付信息
	                Log.w("QueryInventoryFinished", "DataSignature ＝"+purchase.getSignature());//签名信息
                }
                // Parses the decimal payload back to the purchase id, so "12" gives 12. A
                // non-numeric payload throws NumberFormatException, and neither the fields nor
                // native code are updated.
                setPurchasID(Integer.parseInt(purchase.getDeveloperPayload()));
                setPurchaseData(purchase.getOriginalJson());//支付信息
                setDataSignature(purchase.getSignature());//签名信息
                
                GoogleIAPJniHelper.googleConsumeSuccess(10026);
            }
            if (debug == true)
            	Log.w(TAG, "End consumption flow.");
        }
    };

    IabHelper.OnIabPurchaseFinishedListener  mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Runs after the purchase dialog started by StartGoogleBuy finishes. Failure shows the
        // buy-fail dialog, whose button later sends googleBuyFail(10020).
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        	if (debug == true)
        	  Log.w(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
        	if(mHelper == null)
        		return;
            if (result.isFailure()) {
            	if (debug == true)
                Log.w(TAG, "Purchase failure" );
                // Resets the helper's busy flag so a later purchase or query can start.
                mHelper.flagEndAsync();
                
				showIapBuyFailDialog(
						mActivity.get().getResources().getString(R.string.buyfail_title),
						mActivity.get().getResources().getString(R.string.buyfail_message));
				
                return;
            }
            
            if (!verifyDeveloperPayload(purchase)) {
                return;
            }
        	if (debug == true)
            Log.w(TAG, "Purchase successful.");

            // Only SKUs held in the 13 slots are reported. A purchase of any other id returns with
            // no native callback, and a null slot never matches because equals(null) is false.
            if (purchase.getSku().equals(SKU_COINS[0])
					|| purchase.getSku().equals(SKU_COINS[1])
					|| purchase.getSku().equals(SKU_COINS[2])
					|| purchase.getSku().equals(SKU_COINS[3])
					|| purchase.getSku().equals(SKU_COINS[4])
					|| purchase.getSku().equals(SKU_COINS[5])
					|| purchase.getSku().equals(SKU_COINS[6])
					|| purchase.getSku().equals(SKU_COINS[7])
					|| purchase.getSku().equals(SKU_COINS[8])
					|| purchase.getSku().equals(SKU_COINS[9])
					|| purchase.getSku().equals(SKU_COINS[10])
					|| purchase.getSku().equals(SKU_COINS[11])
					|| purchase.getSku().equals(SKU_COINS[12])) {
            	if (debug == true)
                {
	                Log.w(TAG, "google购买物品成功向服务器验证");

	                Log.w("QueryInventoryFinished", "PurchasID ＝"+purchase.getDeveloperPayload());
	                Log.w("QueryInventoryFinished", "PurchaseData ＝"+purchase.getOriginalJson());//支付信息
	                Log.w("QueryInventoryFinished", "DataSignature ＝"+purchase.getSignature());//签名信息
                }
                // The purchase is not consumed here. Consumption happens later through
                // UseGoogleItem or startBuyItem, which rescan the inventory and consume the first
                // owned slot.
                setPurchasID(Integer.parseInt(purchase.getDeveloperPayload()));
                setPurchaseData(purchase.getOriginalJson());//支付信息
                setDataSignature(purchase.getSignature());//签名信息
                // googleBuySuccess(10018) fires once the fields are stored, while PayId still
                // holds the SKU that StartGoogleBuy set.
                GoogleIAPJniHelper.googleBuySuccess(10018);
                
            }

        }
    };

	/**
     * 使用物品
     */
    public void useItem()
    {
    	if (debug == true)
        Log.w("useItem", "检索商品并消耗");
        // mSetupDone becomes true only after a successful setup; until then the error dialog
        // replaces the query.
        if (mHelper.mSetupDone) {        	
        	if (debug == true)
            Log.w("useItem", "11111111");
            //查询库存
            mHelper.queryInventoryAsync(mGotInventoryListener);
        }else
        {        	
        	if (debug == true)
            Log.w("useItem", "22222222");
            // Clears the busy flag before reporting, so a later attempt is not blocked.
            mHelper.flagEndAsync();
			showIapErrorDialog(
					mActivity.get().getResources().getString(R.string.billing_not_supported_title),
					mActivity.get().getResources().getString(R.string.billing_not_supported_message));
        }
    }
    
    
    /**
     * 开始购买
     * @param payId
     */
    // 使用helper进行支付
    public  void StartGoogleBuy(int purchasId,String payId) {
    	if (debug == true)
    	{
           Log.w("StartGoogleBuy", "purchasId == "+ purchasId);//物品id
           Log.w("StartGoogleBuy", "PayId == " + payId);//订单号
    	}
       
        // Stored first so the setup callback below, which runs after this method returns, can read
        // them back. payId serves as the SKU, and the purchase id travels as the developer payload
        // in decimal text.
        setPurchasID(purchasId);
        setPayId(payId);
        
        // Three cases: with no helper, setup starts and the purchase launches from its callback;
        // with a set-up helper, the purchase launches at once; with a helper whose setup failed,
        // the error dialog is shown.
        if (mHelper == null)
        {
        	if (debug == true)
                Log.w(TAG, "Creating IAB helper.");
            // 创建helper，参数包括上下文环境和公钥
            mHelper = new IabHelper(mActivity.get(), getPublicKey());//activity,public key
            // 可选
            mHelper.flagEndAsync();

            // 可选
            mHelper.enableDebugLogging(true);
            
            if (debug == true)
            	Log.w(TAG, "Starting setup.");
            
            // 初始化，以及支付开始的异步回调
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                
                public void onIabSetupFinished(IabResult result) {
                	if (debug == true)
                        Log.w(TAG, "Setup finished.");
                    if (!result.isSuccess()) {
                    	mHelper.flagEndAsync();                    	
        				showIapErrorDialog(
        						mActivity.get().getResources().getString(R.string.billing_not_supported_title),
        						mActivity.get().getResources().getString(R.string.billing_not_supported_message));
                    } else if (mHelper.mSetupDone) {
                    	if (debug == true)
                            Log.w("StartGoogleBuy", "开始购买");                    	
                        // 开始iap支付流程
                        mHelper.launchPurchaseFlow(mActivity.get(), getPayId(),
                        		"inapp", RC_REQUEST, mPurchaseFinishedListener, (""+getPurchasID()));
                    }else{
                    	mHelper.flagEndAsync();                    	
        				showIapErrorDialog(
        						mActivity.get().getResources().getString(R.string.billing_not_supported_title),
        						mActivity.get().getResources().getString(R.string.billing_not_supported_message));
                    }
                }
            }); 
        } else if (mHelper.mSetupDone)
        {
        	if (debug == true)
                Log.w("StartGoogleBuy", "开始购买");
            // 开始iap支付流程
        	mHelper.launchPurchaseFlow(mActivity.get(), payId,
                    "inapp", RC_REQUEST, mPurchaseFinishedListener, (""+purchasId));
        }               
        else
        {
        	// This case is reached when the helper exists but its setup never succeeded; calling
        	// again does not retry setup.
        	mHelper.flagEndAsync(); 
			showIapErrorDialog(
					mActivity.get().getResources().getString(R.string.billing_not_supported_title),
					mActivity.get().getResources().getString(R.string.billing_not_supported_message));
        }
    }
    
    public void UseGoogleItem()
    {
    	if (debug == true)
            Log.w("","JAVA端开启线程消耗物品 订单id 为" + getPayId());//订单号
    	
        // obtainMessage ties the message to this handler, so sendToTarget posts it for
        // handleMessage on the handler's thread and the caller returns at once.
        Message m = this.obtainMessage();
        m.what = HANDLER_GOOGLE_USE_ITEM;
        m.sendToTarget();
    }
	
    public void startGetOBBFile()
    {
        // handleMessage does nothing for this message, so the call only posts a message that is
        // ignored.
        Message m = this.obtainMessage();
        m.what = HANDLER_GOOGLE_DOWNLOAD_OBB;
        m.sendToTarget();
    }
	
	/**
	 * 显示错误对话框
	 * @param msg
	 */
	public void showIapErrorDialog(String title, String msg)
	{
		// The dialog is built on the handler's thread rather than the caller's, so listener
		// callbacks and JNI callers can use this method without touching UI objects themselves.
		Message m = this.obtainMessage();
        m.what = HANDLER_GOOGLE_DIALOG_IAP_ERROR;
        // DialogMessage carries the title and text in obj, and handleMessage casts it back.
        DialogMessage dm = new DialogMessage();
        dm.title = title;
        dm.msg = msg;
        m.obj = dm;
        m.sendToTarget();
	}
	
	/**
	 * 显示购买失败对话框
	 * @param msg
	 */
	public void showIapBuyFailDialog(String title, String msg)
	{
		// Uses the same hand-off as showIapErrorDialog, but the message is handled as the fail
		// dialog with the buyfail_btn label.
		Message m = this.obtainMessage();
        m.what = HANDLER_GOOGLE_DIALOG_IAP_FAIL;
        DialogMessage dm = new DialogMessage();
        dm.title = title;
        dm.msg = msg;
        m.obj = dm;
        m.sendToTarget();
	}
		
	//设置购买的商品ID
	public int PurchasID = 0;
	/**
	 * Written by StartGoogleBuy and by each listener that parses a payload, and the last writer
	 * wins. An inventory scan that reports an older purchase therefore replaces the id of a
	 * purchase just started.
	 */
	public void setPurchasID(int Id)
	{
		if (debug == true)
        Log.w("setPurchasID", "Id ==== " + Id);
		PurchasID = Id;
	}
	
	public int getPurchasID()
	{
		return PurchasID;
	}
	
	
	// 设置订单号
	public String PayId = "";
	/**
	 * Holds the SKU passed to StartGoogleBuy until the setup inventory listener overwrites it with
	 * a purchase payload.
	 */
	public void setPayId(String Id)
	{
		PayId = Id;
	}
	
	public String getPayId()
	{
		return PayId;
	}
	
	public void setPurchase(Purchase purchase)
	{
		this.purchase = purchase;
	}
	
	public Purchase getPurchase()
	{
		return purchase;
	}
	
	public void setPurchaseData(String str)
	{
		purchaseData = str;
	}
	
	public void setDataSignature(String str)
	{
		dataSignature = str;
	}

	public String getPurchaseData()
	{
		return purchaseData;
	}
	
	public String getDataSignature()
	{
		return dataSignature;
	}

}
