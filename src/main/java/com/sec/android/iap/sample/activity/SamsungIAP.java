package com.sec.android.iap.sample.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.sec.android.iap.sample.helper.SamsungIapHelper;
import com.sec.android.iap.sample.vo.ErrorVO;
import com.sec.android.iap.sample.vo.ItemVO;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONObject;

public class SamsungIAP {
	private static final String TAG = "SamsungIAP";
	public static SamsungIAP m_Instance = null; 
	private boolean bVerbose = true;

    public static Activity m_CurrentActivity;
	
    private static Class<?> m_ClassUnityPlayer;
    private static Field m_CurrentActivityFieldUnityPlayer;
	
    // 스태틱 인스턴스 반환
	public static SamsungIAP instance()
	{
		// The singleton is created lazily on the first call, and the reflection lookup runs only
		// then.
		if(m_Instance == null)
		{
            // 한번만 실행하여 m_Instance에 로드 한다
	        // 그리고 이 레퍼런스를 통해 현재 엑티비티를 얻어 온다.
            try
            {
            	// The Unity activity is looked up once by reflection. On any failure the field
            	// stays null, the singleton is still created, and getCurrentActivity relies on
            	// m_CurrentActivity instead.
            	m_ClassUnityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
                m_CurrentActivityFieldUnityPlayer = m_ClassUnityPlayer.getField("currentActivity");
            }
            catch(NoSuchFieldException e)
            {
                Log.d("SamsungiapActivity", "No field found for unity player!");
            }
            catch(ClassNotFoundException e)
            {
                Log.d("SamsungiapActivity", "Unity player class not found!");
            }
            catch(Exception e)
            {
                Log.d("SamsungiapActivity", "Generic exception on instance setup!");
            }
			m_Instance = new SamsungIAP ();			
		}
		return m_Instance;
	}
	
    private Activity getCurrentActivity() {
        if(m_CurrentActivityFieldUnityPlayer != null) {
                try {
                        // The field is static, so the object passed here is ignored by Field.get.
                        // If the read fails, the method falls through to the static fallback.
                        return (Activity)m_CurrentActivityFieldUnityPlayer.get(m_ClassUnityPlayer);
                } catch (Exception ex) {
                        if(bVerbose) Log.d("Samsungiap", "plasmaIAP no activity!");
                }
        }
        // This is null unless m_CurrentActivity was assigned. Every public entry point
        // dereferences the result.
        return m_CurrentActivity;
    }

	
    private static final String TAG_SIH = "SamsungIAP";
    private SamsungIapHelper mSamsungIapHelper = null;

    private ProgressDialog mProgressDialog = null;
    private GetItemListTask mGetItemListTask = null;

    private String mItemGroupId = null;
    private String mItemType = null; // null : request for all item types. "99":request for items only for GroupOwner item type
    private int mStartNum = 1;
    private int mEndNum = 100;
    
    /////////////////////////// Get Itemlist ///////////////////////////
    
    public void getItemListService()
    {
        mSamsungIapHelper.bindIapService(new SamsungIapHelper.OnIapBindListener()
        {
            @Override
            public void onBindIapFinished(int errorCode)
            {
                // Zero means the bind succeeded. Any other code closes the dialog, shows a
                // bind-failure dialog and reports the failure to Unity.
                if ( errorCode == 0 )
                {
                	safeGetItemListTask();
                }
                else
                {
                    dismissProgressDialog(mProgressDialog);
                // Binding the IAP service failed.
                    mSamsungIapHelper.showIapDialog(getCurrentActivity(), "In-app purchase", "In-app Purchase Service Bind failed.", false, null);
                    UnityPlayer.UnitySendMessage( "IAPSamsungManager", "retrieveItemInfoFailure", "In-app Purchase Service Bind failed.");
                }
            }
        });
    }

    /**
     * Exceptions are swallowed so that dismissing can never abort the caller, for example when the
     * window is already gone.
     */
    public void dismissProgressDialog(ProgressDialog _progressDialog)
    {
        try
        {
            if( _progressDialog != null && _progressDialog.isShowing() )
            {
                _progressDialog.dismiss();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void safeGetItemListTask()
    {
        try
        {
            // An unfinished earlier fetch is cancelled, so AsyncTask calls its onCancelled instead
            // of onPostExecute, and its dialog is closed here. Only the newest task reports to Unity.
            if ( mGetItemListTask != null && mGetItemListTask.getStatus() != AsyncTask.Status.FINISHED )
            {
                mGetItemListTask.cancel(true);
                dismissProgressDialog(mProgressDialog);
            }
            mGetItemListTask = new GetItemListTask(getCurrentActivity());
            mGetItemListTask.execute();
        }
        catch (RejectedExecutionException e)
        {
            Log.e(TAG_SIH, "safeGetItemListTask()" + "\n" + e.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG_SIH, "safeGetItemListTask()" + "\n" + e.toString());
        }
    }

    public ProgressDialog showProgressDialog(Context _context)
    {
        // This is an indeterminate dialog with an empty title, opened with the four-argument show,
        // so it cannot be cancelled by the user.
        return ProgressDialog.show(_context, "", "Waiting...", true);
    }
    
    /// public methods which are exposed to Unity for Samsung IAP
    
    /**
     * @param mode     : PaymentManager.IAP_MODE_COMMERCIAL  | PaymentManager.IAP_MODE_TEST_SUCCESS | PaymentManager.IAP_MODE_TEST_FAIL
     * @param itemType : null :request for all item types. "99":request for items only for GroupOwner item type
     * @param itemGroupId : Samsung App ID provided by Samsung 
     * @param startNum : item index to start query. 1 based. e.g. 1, 11, 21...
     * @param endNum : end item index to query
     */    	    
    public void GetItemList(int mode, String itemType, String itemGroupId, int startNum, int endNum)
    {
        // A new helper replaces any earlier one on every call, and the later steps all use this
        // one.
        mSamsungIapHelper = new SamsungIapHelper(getCurrentActivity());
        
        if ( mSamsungIapHelper.isInstalledIapPackage(getCurrentActivity()) )
        {
            if ( mSamsungIapHelper.isValidIapPackage(getCurrentActivity()) )
            {
                mSamsungIapHelper.setMode(mode);   // PaymentManager.IAP_MODE_COMMERCIAL // PaymentManager.IAP_MODE_TEST_SUCCESS // PaymentManager.IAP_MODE_TEST_FAIL 
                // These are stored before binding because the background task reads them later,
                // not as arguments.
                mItemGroupId = itemGroupId;
                mItemType = itemType;
                mStartNum = startNum;
                mEndNum = endNum;
                getItemListService();
            }
            else
            {
                // An invalid IAP package is handled the same way as a missing one: the install
                // screen is opened.
                Intent intent = new Intent(getCurrentActivity(), InstallIap.class);
                getCurrentActivity().startActivity(intent);
            }
        }
        else
        {
            Intent intent = new Intent(getCurrentActivity(), InstallIap.class);
            getCurrentActivity().startActivity(intent);
        }
    }
    
    /**
     * @param mode     : PaymentManager.IAP_MODE_COMMERCIAL  | PaymentManager.IAP_MODE_TEST_SUCCESS | PaymentManager.IAP_MODE_TEST_FAIL
     * @param itemGroupId : Samsung App ID provided by Samsung
     * @param startNum : item index to start query. 1 based. e.g. 1, 11, 21...
     * @param endNum : end item index to query
     * @param startDate : the start date to query for the purchase items
     * @param endDate : the end date to query for the purchase items
     */    	    
    
    public void GetPurchasedItemList(int mode, String itemGroupId, int startNum, int endNum, String startDate, String endDate) 
    {
        Log.d("SamsungiapActivity", "itemGroupId: " + itemGroupId);
        
        Intent intent = new Intent(getCurrentActivity(), GetPurchasedItemsList.class);
        // The extra keys must match the ones GetPurchasedItemsList reads. Date strings are passed
        // through unchecked.
        intent.putExtra("ItemGroupId", itemGroupId);
        intent.putExtra("mode", mode);
        intent.putExtra("StartNum", startNum);
        intent.putExtra("EndNum", endNum);
        intent.putExtra("StartDate", startDate);
        intent.putExtra("EndDate", endDate);
        getCurrentActivity().startActivity(intent);
    }
    
    
    /**
     * @param mode     : PaymentManager.IAP_MODE_COMMERCIAL  | PaymentManager.IAP_MODE_TEST_SUCCESS | PaymentManager.IAP_MODE_TEST_FAIL
     * @param itemGroupId : Samsung App ID provided by Samsung
     * @param itemId : Samsung Item ID provided by Samsung
     */     
    public void GetPurchaseOneItem(int mode, String itemGroupId,String itemId) 
    {
        Log.d("SamsungiapActivity", "itemGroupId: " + itemGroupId + "  itemID: " + itemId);
        
        Intent intent = new Intent(getCurrentActivity(), PurchaseOneItem.class);
        // The extra keys must match the ones PurchaseOneItem reads.
        intent.putExtra("ItemGroupId", itemGroupId);
        intent.putExtra("ItemId", itemId);
        intent.putExtra("mode", mode);
        getCurrentActivity().startActivity(intent);
    }
    
   /////////////////////////////// GetItemListTask ///////////////////////////////
    private class GetItemListTask extends AsyncTask<String, Object, Boolean>
    {
        /**
         * The context is the activity current when the task was created. It is used to host the
         * progress dialog.
         */
        private Context mContext = null;
        private ArrayList<ItemVO> mMoreItemVOList = null;
        private ErrorVO mErrorVO = new ErrorVO();

        public GetItemListTask(Context _context)
        {
            mContext = _context;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            mMoreItemVOList = new ArrayList<ItemVO>();
            // The dialog is kept in the outer field so that the bind-failure path and
            // onPostExecute can both dismiss it.
            mProgressDialog =  showProgressDialog(mContext);
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            try
            {
                // This runs off the UI thread and reads the paging and type fields stored by
                // GetItemList.
                Bundle resultBundle = mSamsungIapHelper.getItemList(mItemGroupId, mStartNum, mEndNum, mItemType);

                mErrorVO.setErrorCode(resultBundle.getInt("STATUS_CODE"));
                mErrorVO.setErrorString(resultBundle.getString("ERROR_STRING"));
                mErrorVO.setExtraString(resultBundle.getString("IAP_UPGRADE_URL"));

                // A non-zero STATUS_CODE counts as failure, and onPostExecute reports it with this
                // code.
                if ( mErrorVO.getErrorCode() != 0 )
                {
                    Log.d(TAG, resultBundle.getString("ERROR_STRING"));
                    return false;
                }
                else
                {
                    ArrayList<String> resultList = resultBundle.getStringArrayList("RESULT_LIST");

                    // A missing RESULT_LIST is only logged. The task still returns true with an
                    // empty list.
                    if ( resultList != null )
                    {
                        for (String result : resultList)
                        {
                            ItemVO moreItemVo = new ItemVO(result);
                            mMoreItemVOList.add(moreItemVo);
                        }
                    }
                    else
                    {
                        Log.d(TAG, "Bundle Value 'RESULT_LIST' is null.\n");
                    }
                    
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            // The dialog is dismissed first so it closes on the success path and the failure path
            // alike.
            dismissProgressDialog(mProgressDialog);

            
            if( result ) 
            {
            
            
            try 
            {
	            // If the call succeeded but returned no items, the failure is sent with error code 0.
	            if ( mMoreItemVOList != null && mMoreItemVOList.size() > 0 )
	            {
	                Log.d(TAG, " get itemlist success - list size: " + mMoreItemVOList.size());
	            
                    // return data as JSON
	            	
	            	// use hash to build json data object
	            	HashMap<String, String> hashJsItemsInfo = new HashMap<String, String>(mMoreItemVOList.size());
	            	
	                for (int i=0; i<mMoreItemVOList.size(); ++i)
	                {	
	                    ItemVO itemVO = mMoreItemVOList.get(i);
	                    
	                    String id = itemVO.getItemId();	
	                    String name = itemVO.getItemName();
	                    String desc = itemVO.getItemDesc();
	                    String price= itemVO.getItemPriceString();
	                    
	                    Log.d(TAG, "itemInfo - ID:" + id + " Name:" + name + " Desc:" + desc + " Price:" + price);
	                    
	                    // use hash to build json data object for each item
	                    HashMap<String, String> itemInfoHash = new HashMap<String, String>(4);
	                    itemInfoHash.put("itemId", id);	
	                    itemInfoHash.put("itemName", name);
	                    itemInfoHash.put("itemDesc", desc);	
	                    itemInfoHash.put("itemPrice", price);
	                    JSONObject jsonobjItemInfo = new JSONObject(itemInfoHash);                    
	                    hashJsItemsInfo.put("item"+i,jsonobjItemInfo.toString());
	                }
	                
	                // The receiver object name and method names must match the Unity-side script
	                // exactly. UnitySendMessage reports nothing if they do not match.
	                UnityPlayer.UnitySendMessage( "IAPSamsungManager", "retrieveItemInfoSuccess", (new JSONObject(hashJsItemsInfo)).toString()); 
	            }
	            else
	            {
	                // Report the failure to Unity
	                Log.d(TAG,"samsung IAP productInformationReceived failure");
	                Log.d(TAG,"Error: " + mErrorVO.getErrorString());
	                // The payload is only the code, prefixed by "  Error code: ". The error
	                // text goes to the log alone.
	                UnityPlayer.UnitySendMessage( "IAPSamsungManager", "retrieveItemInfoFailure", "  Error code: " + mErrorVO.getErrorCode()); 
	            }
            	
            } catch (Exception e) {
            	e.printStackTrace();
            	Log.e(TAG, e.getMessage());
            }//end-try
            
            } else {
            	Log.d(TAG,"samsung IAP productInformationReceived failure");
            	Log.d(TAG,"Error: " + mErrorVO.getErrorString());
            	UnityPlayer.UnitySendMessage( "IAPSamsungManager", "retrieveItemInfoFailure", "  Error code: " + mErrorVO.getErrorCode()); 
            	
            } //end-if_else
            
        }
    }

}
