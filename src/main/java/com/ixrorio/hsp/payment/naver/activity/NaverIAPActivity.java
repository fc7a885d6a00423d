/*
 * Runs the Naver in-app payment step for the purchase that PaymentStateManager currently holds,
 * and it needs that header to be set before the activity starts. On creation it initializes the
 * store SDK with the app code and key from the intent, then asks the user to confirm before
 * calling requestPayment. The SDK then calls back into onReceivedPaymentSeq, onPaymentCompleted,
 * onError or onPaymentCanceled. A completed payment goes to NaverAddItemCommand on the thread
 * pool, and failures are reported through PaymentUtil.runPurchaseCallback before the activity
 * finishes. onDestroy sends a user-cancel callback if no purchase result was recorded, then clears
 * the shared current header.
 */
package com.ixrorio.hsp.payment.naver.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.payment.core.constant.ClientStatus;
import com.ixrorio.hsp.payment.core.constant.ClientStatusCode;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.manager.ServerRequestManager;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.payment.core.util.PaymentUtil;
import com.ixrorio.hsp.payment.naver.command.NaverAddItemCommand;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.SecurityUtil;
import com.ixrorio.hsp.util.SimpleJsonParser;
import com.nhn.android.appstore.iap.payment.NIAPActivity;
import com.nhn.android.appstore.iap.result.NIAPResult;

import java.util.HashMap;
import java.util.Map;

public class NaverIAPActivity extends NIAPActivity{

	private static final String TAG = "NaverIAPActivity";
	
	private String mAppCode;
	private String mIapKey;
	
	/**
	 * This activity, kept so the anonymous listeners and SDK callbacks can finish it and hand it
	 * to the progress dialog and the add-item command.
	 */
	private Activity mActivity;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = this;
		
		setContentView(ResourceUtil.getLayout("hsp_payment_translucent"));
		// The header is read once here, and its txId and productId are captured by the confirm
		// listener, so the payment request always uses the values present at creation.
		final PaymentHeader paymentHeader = PaymentStateManager.getCurrentPaymentHeader();
		final ClientStatusData data = new ClientStatusData(paymentHeader);
		final long txId = paymentHeader.getTxId();
		final String productId = paymentHeader.getProductId();
		
		try 	
		{
			mAppCode = getIntent().getStringExtra("appCode");
			mIapKey = getIntent().getStringExtra("iapKey");
			// The price defaults to 0 when the launching intent carries no "price" extra.
			final int price = getIntent().getIntExtra("price", 0);
			// A txId of zero or less fails before the SDK is initialized and before any dialog is
			// shown, so the purchase callback fires and the activity finishes at once.
			if(txId <= 0)
			{
				data.setDetailMessage("Not found txId");
				PaymentUtil.runPurchaseCallback(data,
						paymentHeader.getProductId(),
						ClientStatus.CL300_REQUEST_PURCHASE,
						ClientStatusCode.LIBRARY_EXCEPTION,
						528387,
						data.getDetailMessage(),
						ResourceUtil.getString("hsp.payment.err.msg.exception"), null);

				mActivity.finish();
				return;
			}

			// 1. 네이버 스토어 정보로 초기화 하기
			initialize(mAppCode, mIapKey);
	
			
			// The status is recorded as CL300 success as soon as the SDK is initialized, before
			// the user has confirmed anything.
			PaymentUtil.updateClientStatus(getApplicationContext(), data, ClientStatus.CL300_REQUEST_PURCHASE,
					ClientStatusCode.SUCCESS);
			
	        // 2. 구매 확인 메시지를 띄운다.
	        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
	        .setMessage(ResourceUtil.getString("hsp.payment.msg.confirm.purchase"))
	        .setPositiveButton(ResourceUtil.getString("hsp.payment.btn.confirm"), new DialogInterface.OnClickListener()
	                {
	                    @Override
	                    public void onClick(DialogInterface dialog, int whichButton)
	                    {
	                        dialog.dismiss();
	                        // The txId is sent as its decimal string, so a txId of 1234 becomes
	                        // "1234".
	                        requestPayment(productId, price, String.valueOf(txId));
	                    }
	                }
	            )
	        .setNegativeButton(ResourceUtil.getString("hsp.payment.btn.no"), new DialogInterface.OnClickListener()
	                {
	                    @Override
	                    public void onClick(DialogInterface dialog, int whichButton)
	                    {
	                        dialog.dismiss();
	                        // Declining only finishes the activity; the cancel callback comes from
	                        // onDestroy, because the purchase result is still NONE at that point.
	                        mActivity.finish();
	                    }
	                }
	            )
	       .setOnCancelListener(new DialogInterface.OnCancelListener() {
	    	   @Override
	    	   public void onCancel(DialogInterface dialog) {
		               dialog.dismiss();
		               mActivity.finish();
		           }
		   });
	        
	        // If building or showing the dialog throws, the catch below reports a library
	        // exception instead.
	        dialog.show();
		} 
		catch (Exception e) 
		{
			Log.e(TAG, "onCreate Exception", e);
			data.setDetailMessage("NaverIAPActivity exception");
			PaymentUtil.runPurchaseCallback(data,
					paymentHeader.getProductId(),
					ClientStatus.CL300_REQUEST_PURCHASE,
					ClientStatusCode.LIBRARY_EXCEPTION,
					528387,
					data.getDetailMessage(), ResourceUtil.getString("hsp.payment.err.msg.exception"), e);
			
			mActivity.finish();
		}
	}

	/**
     * iap 서버에서 상품정보들이 전달되어 온후 호출되는 callback 함수 
     */
	public void onReceivedProductInfos(NIAPResult input)
    {
        Log.d(TAG, "onReceivedProductInfos " + input.getResult());
    }
	
	/**
	 * Only the paymentSeq field of the SDK's JSON result is kept and rewrapped as {"paymentSeq":
	 * value}, and every other field is dropped. That JSON becomes the reserved data of a fresh
	 * CL300 success status, and the activity stays open.
	 */
	public void onReceivedPaymentSeq(NIAPResult paymentSeqResult)
	{
		Log.d(TAG, "onReceivedPaymentSeq " + paymentSeqResult.getResult());
		Map<String, Object> result = SimpleJsonParser.json2Map(paymentSeqResult.getResult());
		Map<String, Object> storeAddInfo = new HashMap<String, Object>();
		storeAddInfo.put("paymentSeq", result.get("paymentSeq"));
		String strStoreAddInfo = PaymentUtil.makeJSONString(storeAddInfo) ;
		
		final PaymentHeader paymentHeader = PaymentStateManager.getCurrentPaymentHeader();
		final ClientStatusData data = new ClientStatusData(paymentHeader);
		data.setReserved(strStoreAddInfo);
		data.setDetailMessage("Naver Apps Purchasing... " + strStoreAddInfo);
		
		PaymentUtil.updateClientStatus(ResourceUtil.getContext(), data, ClientStatus.CL300_REQUEST_PURCHASE,
				ClientStatusCode.SUCCESS);
	}

	public void onReceivedReceipt(NIAPResult receiptResult)
	{
		Log.d(TAG, "onReceivedReceipt " + receiptResult.getResult());		
	}
	public void onReceivedLicenses(NIAPResult licensesResult)
	{
		
	}
	
	/**
     * 구매 성공시 호출되는 callback 함수
     */
	@Override
	public void onPaymentCompleted(final NIAPResult purchaseResultData)
	{
		Log.d(TAG, "onItemPurchaseComplete called.");
		
		// The status moves to CL410 success locally first, and then the same data is written to
		// the server log on the thread pool so the SDK callback is not blocked.
		final PaymentHeader paymentHeader = PaymentStateManager.getCurrentPaymentHeader();
		final ClientStatusData data = new ClientStatusData(paymentHeader);
		data.setDetailMessage("Naver purchase success.");
		PaymentUtil.updateClientStatus(ResourceUtil.getContext(), data, ClientStatus.CL410_FINISH_PURCHASE,
				ClientStatusCode.SUCCESS);
		
		HSPThreadPoolManager.execute(new Runnable() {
			@Override
			public void run()
			{
				ServerRequestManager.writeLog(data);
			}
		});
		
		try {
			// The progress dialog stays up while NaverAddItemCommand runs; this method does not
			// finish the activity when the command starts successfully.
			PaymentUtil.showProgressDialog(mActivity, ResourceUtil.getString("hsp.payment.msg.processing"));

			Runnable naverAddItemCommand = new NaverAddItemCommand(mActivity, purchaseResultData);
			HSPThreadPoolManager.execute(naverAddItemCommand);
		} catch (Exception e) {
			// This is the fallback receipt used when the command cannot start: the MD5 of the
			// member number, a fixed string and the txId, concatenated in that order.
			String receipt = SecurityUtil.makeMD5(paymentHeader.getMemberNo() + "YOUR_RECEIPT_SALT"
					+ paymentHeader.getTxId());
			data.setReceipt(receipt);
			data.setDetailMessage("Cannot start addItem");
			PaymentUtil.runPurchaseCallback(data,
					paymentHeader.getProductId(),
					ClientStatus.CL500_ADD_ITEM,
					ClientStatusCode.LIBRARY_EXCEPTION,
					528387,
					data.getDetailMessage(),
					ResourceUtil.getString("hsp.payment.err.msg.give.item.fail"), e);
			mActivity.finish();
		}
	}

	public void onError(final NIAPResult errorResult)
	{
		final PaymentHeader paymentHeader = PaymentStateManager.getCurrentPaymentHeader();
		final ClientStatusData data = new ClientStatusData(paymentHeader);
		try
		{
			Log.d(TAG, "onError : " + errorResult.getResult());
			
			Map<String, Object> result = SimpleJsonParser.json2Map(errorResult.getResult());
			// A result code of "ERS001" returns silently, with no purchase callback and without
			// finishing the activity.
			if("ERS001".equals(result.get("code")))
			{
				return;
			}
			data.setDetailMessage("Naver onError value : " + errorResult.getResult());
			// The store's own "message" field is passed as the user-facing text; if that field is
			// not a String, the cast throws and the catch below reports instead.
			PaymentUtil.runPurchaseCallback(data, paymentHeader.getProductId(),
					ClientStatus.CL400_PREPAY_PURCHASE,
					ClientStatusCode.RESPONSE_FAIL,
					528387,
					data.getDetailMessage(),
					(String)result.get("message"), null);
			
			mActivity.finish();
		}
		catch (Exception e) {
			// This reports the same CL400 failure, but with the exception's message in place of
			// the store's message.
			Log.e(TAG, "onError Exception", e);
			data.setDetailMessage("Naver onError value : " + errorResult.getResult());
			PaymentUtil.runPurchaseCallback(data, paymentHeader.getProductId(),
					ClientStatus.CL400_PREPAY_PURCHASE,
					ClientStatusCode.RESPONSE_FAIL,
					528387,
					data.getDetailMessage(), e.getMessage(), null);
			
			mActivity.finish();
		}
	}
	
	/**
	 * Cancelling only finishes the activity; onDestroy sends the user-cancel callback if nothing
	 * else has reported a result.
	 */
	public void onPaymentCanceled(NIAPResult canceledResult)
	{
		Log.d(TAG, "onPaymentCanceled " + canceledResult.getResult());
		
		mActivity.finish();
	}
	
    /**
     * Exceptions thrown by the SDK base class during resume are logged and swallowed, so the
     * activity keeps running.
     */
    protected void onResume() 
    { 
        try
        {
        	super.onResume();
        }
        catch (Exception e) {
        	Log.e(TAG, "onResume Exception", e);
		}
    }
    
    /**
     * Pause errors from the base class are handled the same way as in onResume.
     */
    protected void onPause()
    { 
        try
        {
        	super.onPause();
        }
        catch (Exception e) {
        	Log.e(TAG, "onPause Exception", e);
		}
    }

    protected void onDestroy()
    {
        super.onDestroy();
        
        // 종료될때 결과가 처리되었는지 확인하고 결과가 콜백이 되지 않았다면 콜백을 처리 해준다.
		final PaymentHeader paymentHeader = PaymentStateManager.getCurrentPaymentHeader();
		final ClientStatusData data = new ClientStatusData(paymentHeader);
		data.setDetailMessage("User cancel action");
		// The callback fires only when no result is recorded, so a purchase that already reported
		// success or failure is never reported twice. The status it sends is rebuilt from the
		// header's current status value.
		if(PaymentStateManager.getPurchaseResult() == PaymentStateManager.PurchaseResult.NONE)
		{
			PaymentUtil.runPurchaseCallback(data, paymentHeader.getProductId(),
					ClientStatus.getClientStatus(paymentHeader.getStatus()),
					ClientStatusCode.USER_CANCELED,
					524296,
					data.getDetailMessage(),
					ResourceUtil.getString("hsp.payment.err.msg.purchase.canceled"), null);
		}
		
		// The header is cleared only after the callback, and later reads of the current header
		// return null until a new one is set.
		PaymentStateManager.setCurrentPaymentHeader(null);

    }
}
