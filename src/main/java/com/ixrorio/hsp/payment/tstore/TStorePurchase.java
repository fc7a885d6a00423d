/*
 * Implements the T Store purchase action around one shared IapPlugin, created in "development" or
 * "release" mode depending on the HSP_PAYMENT_TSTORE_IS_REAL setting. A purchase shows a progress
 * dialog on the UI thread and runs TStorePrepareCommand on the thread pool. Helper methods build
 * the plugin's JSON command strings and the storeAddInfo JSON sent to the server. tstoreRestore
 * reprocesses a stored retry target. It queries purchase history, compares the product's validity
 * with the stored restoreStatusValue and, when validity is higher, asks the server to grant the
 * item and then asks the store to subtract points. Each branch updates the local retry table and
 * the server status.
 */
package com.ixrorio.hsp.payment.tstore;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.auth.login.LoginService;
import com.ixrorio.hsp.core.HSPServiceDomain;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.payment.core.PaymentService;
import com.ixrorio.hsp.payment.core.StoreAction;
import com.ixrorio.hsp.payment.core.constant.ClientStatus;
import com.ixrorio.hsp.payment.core.constant.ClientStatusCode;
import com.ixrorio.hsp.payment.core.db.PaymentDBManager;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.manager.ServerRequestManager;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.HSPPaymentResult;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.payment.core.util.PaymentUtil;
import com.ixrorio.hsp.payment.tstore.command.TStorePrepareCommand;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.SecurityUtil;
import com.ixrorio.hsp.util.SimpleJsonParser;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * TStore 스토어 UI 호출을 위한 클래스
 */
public class TStorePurchase extends StoreAction {
	private final static String TAG = "TStorePurchase";

	/**
	 * The plugin is static, so every instance shares it. It is assigned both by setPlugin and by
	 * the task the constructor posts, the last write wins, and it stays null until one of them has
	 * run.
	 */
	private static IapPlugin mPlugin;
	private static TStorePurchase sInstance = null;
	private static String mVersion = "15.01.00";

	public static String getVersion() {
		return mVersion;
	}

	public IapPlugin getPlugin() {
		return mPlugin;
	}

	/**
	 * Only the exact value "false", in any letter case, selects the development plugin; any other
	 * value, or a missing item, selects release, because equalsIgnoreCase(null) returns false.
	 */
	public void setPlugin(Activity activity) {
		// TStore alpha 와 real server 및 테스트,실서버에 따라 Plugin 다르게 생성한다.
		if ("false".equalsIgnoreCase(HSPCore
				.getInstance()
				.getConfiguration()
				.getConfigurationItem(
						"HSP_PAYMENT_TSTORE_IS_REAL"))) {
			Log.d(TAG, "TStore is alpha !!!!!!!!" + activity.toString());
			mPlugin = IapPlugin.getPlugin(activity, "development");
		} else {
			Log.d(TAG, "TStore is real !!!!!!!!" + activity.toString());
			mPlugin = IapPlugin.getPlugin(activity, "release");
		}
	}

	/**
	 * Plugin creation is posted to the UI thread and bound to the game activity rather than a
	 * purchase activity, so getPlugin can still return null right after construction.
	 */
	public TStorePurchase() {
		HSPUiFactory.registerUiUri(
				"payment.tstore.purchase",
				"com.ixrorio.hsp.payment.tstore.TStoreIAPView",
				"_topbarShow=false&_gnbShow=false");

		UiThreadUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 최초 호출시 플러그인 셋팅을 해준다.
				// TStore alpha 와 real server 및 테스트,실서버에 따라 Plugin 다르게 생성한다.
				if ("false".equalsIgnoreCase(HSPCore
						.getInstance()
						.getConfiguration()
						.getConfigurationItem(
								"HSP_PAYMENT_TSTORE_IS_REAL"))) {
					Log.d(TAG, "TStore is alpha !!!!!!!!");
					mPlugin = IapPlugin.getPlugin(HSPCore.getInstance()
							.getGameActivity(), "development");
				} else {
					Log.d(TAG, "TStore is real !!!!!!!!");
					mPlugin = IapPlugin.getPlugin(HSPCore.getInstance()
							.getGameActivity(), "release");
				}
			}
		});
	}

	@Override
	public boolean purchase(final Activity activity) {
		if (activity == null)
			return false;
		// 모든 처리를 UI 스레드에서 한다.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PaymentHeader paymentHeader = PaymentStateManager
						.getCurrentPaymentHeader();
				// 프로그레스 띄우기
				PaymentUtil
						.showProgressDialog(activity, ResourceUtil
								.getString("hsp.payment.msg.processing"));

				try {
					// 결제 준비 요청
					Runnable iapTStorePrepareCommand = new TStorePrepareCommand(
							activity);
					// The prepare command runs on the pool, off the UI thread, while the progress
					// dialog stays visible.
					HSPThreadPoolManager.execute(iapTStorePrepareCommand);
				} catch (Exception e) {
					// This catch covers only creating and submitting the command, and it reports
					// the failure as CL200 prepare with a library exception.
					ClientStatusData data = new ClientStatusData(
							paymentHeader);
					data.setDetailMessage("Fail to start T Store View.");
					PaymentUtil.runPurchaseCallback(data,
							paymentHeader.getProductId(),
							ClientStatus.CL200_PREPARE_PURCHASE,
							ClientStatusCode.LIBRARY_EXCEPTION,
							528387,
							data.getDetailMessage(),
							ResourceUtil.getString("hsp.payment.err.msg.exception"),
							e);
				}
			}
		});

		return true;
	}

	/**
	 * A lazy singleton: the synchronized method keeps concurrent first calls from creating two
	 * instances.
	 */
	public synchronized StoreAction getInstance() {
		if (sInstance == null) {
			sInstance = new TStorePurchase();
		}
		return sInstance;
	}

	/**
	 * T Store의 경우 특별히 할게 없다. 그냥 바로 리턴
	 */
	@Override
	public boolean closePaymentService() {
		return true;
	}

	/**
	 * TStore Payment Plugin 종료
	 */
	public static void releaseInstance() {
		// The plugin is exited but the static field keeps its reference, so getPlugin still
		// returns it afterwards.
		if (mPlugin != null)
			mPlugin.exit();

		sInstance = null;
	}

	/**
	 * 인앱 서버로 보낼 스토어 추가 정보를 셋팅한다.
	 */
	public String getStoreAddInfo(String txId, String appId,
			String restoreStatusValue) {

		// 플러그인 version정보 태우기
		String inAppBillingVersion = getVersion();
		// The map becomes JSON with inAppBillingVersion, tstoreTxId, appid and restoreStatusValue,
		// all as given strings, and service_user_id is added only in the Kakao game domain.
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("inAppBillingVersion",
				inAppBillingVersion);
		dataMap.put("tstoreTxId", txId);
		// storeAddInfo에 appId를 포함시킨다.
		dataMap.put("appid", appId);
		dataMap.put(
				"restoreStatusValue",
				restoreStatusValue);

		if (HSPServiceDomain.isKakaoGame()) {
			dataMap.put("service_user_id",
					LoginService.getLoginService().getUserId());
		}
		return PaymentUtil.makeJSONString(dataMap);
	}

	/**
	 * TStore Payment Plugin 에 요청할 command 를 구성하여 주는 method
	 */
	public String getCommand(String productId, String appId, String action,
			String method) {

		// For productId "p1", appId "a1", a null action and method "request_purchase_history",
		// this returns
		// {"method":"request_purchase_history","param":{"appid":"a1","product_id":["p1"]}}. Key
		// order in the output can vary.
		JSONArray jProduct = new JSONArray();
		jProduct.add(productId);

		JSONObject param = new JSONObject();
		param.put("appid", appId);
		param.put("product_id", jProduct);

		// action값이 넘어왔다면 추가해준다.
		if (!TextUtils.isEmpty(action)) {
			param.put("action", action);
		}

		JSONObject mainObj = new JSONObject();
		mainObj.put("method", method);
		mainObj.put("param", param);

		return mainObj.toJSONString();

	}

	/**
	 * The status data must hold JSON with "appid" and a numeric-string "restoreStatusValue", and
	 * the current store action must be a TStorePurchase, or the cast fails. All work starts on the
	 * UI thread, and the plugin callbacks carry it on from there.
	 */
	public static void tstoreRestore(final Context context,
			final ClientStatusData clientStatusData) {

		UiThreadUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				Map<String, Object> map = SimpleJsonParser
						.json2Map(clientStatusData.getData());

				final String appId = (String) map.get("appid");
				final TStorePurchase tPurchase = (TStorePurchase) PaymentService
						.getInstance().getStoreAction();
				String historyRequest = tPurchase.getCommand(clientStatusData.getHeader()
						.getProductId(), appId, null,
						"request_purchase_history");
				Log.d(TAG, "request : " + historyRequest);
				tPurchase.getPlugin().sendCommandRequest(historyRequest,
						new IapPlugin.RequestCallback() {
							@Override
							public void onResponse(IapResponse data) {
								Log.d(TAG,
										"onResponse() : "
												+ data.getContentToString());
								// Validity comes from the first entry of result.product. If the
								// JSON is malformed or a field is missing, the code only logs and
								// writes a log entry, and it returns with the retry target left in
								// place.
								int validity = 0;
								int currentValidity = 0;
								try {
									org.json.JSONObject jsonObj = new org.json.JSONObject(
											data.getContentToString());
									org.json.JSONObject jsonResult = jsonObj
											.getJSONObject("result");
									org.json.JSONArray jArr = jsonResult
											.getJSONArray("product");
									org.json.JSONObject jsonProduct = jArr
											.getJSONObject(0);
									validity = jsonProduct.getInt("validity");
								} catch (JSONException e) {
									e.printStackTrace();
									clientStatusData
											.setDetailMessage("RTRY TStore request_purchase_history fail. JSONException:"
													+ e.getLocalizedMessage());
									Log.d(TAG,
											"ClientStatusData:"
													+ clientStatusData
															.getDetailMessage());

									ServerRequestManager
											.writeLog(clientStatusData);
									return;
								}
								// restoreStatusValue is parsed outside the try, so a non-numeric
								// value throws from inside the plugin callback.
								currentValidity = Integer
										.parseInt((String) SimpleJsonParser
												.json2Map(
														clientStatusData
																.getData())
												.get("restoreStatusValue"));
								Log.d(TAG, "validity=" + validity
										+ ", currentValidity="
										+ currentValidity);

								// 재처리 필요한 경우 처리
								if (validity != 0
										&& validity > currentValidity) {
									long txId = clientStatusData.getHeader()
											.getTxId();
									long memberNo = clientStatusData
											.getHeader().getMemberNo();
									Map<String, Object> rec = new HashMap<String, Object>();
									// The receipt sent to the server has an empty signature and
									// the MD5 of the member number, a fixed string and the txId.
									rec.put("signature", "");
									rec.put("receipt", SecurityUtil
											.makeMD5(memberNo
													+ "YOUR_RECEIPT_SALT"
													+ txId));
									String receiptInfo = PaymentUtil.makeJSONString(rec);
									Log.d(TAG, "Encrypted Data : " + receiptInfo);
									String storeAddInfo = tPurchase.getStoreAddInfo(
											String.valueOf(txId), appId,
											String.valueOf(validity
													- currentValidity));
									Log.d(TAG, "storeAddInfo : " + storeAddInfo);
									// The add-item request runs synchronously inside the plugin
									// callback, and its code picks one of the three branches
									// below.
									HSPPaymentResult purchaseResultMap = ServerRequestManager
											.requestAddItem(
													clientStatusData
															.getHeader(),
													storeAddInfo, receiptInfo);
									String status = purchaseResultMap
											.getPaymentStatus();
									int code = purchaseResultMap.getCode();
									String message = purchaseResultMap
											.getMessage();
									Log.d(TAG, "status : " + status);
									Log.d(TAG, "code : " + code);
									Log.d(TAG, "message : " + message);
									

									// The data, receipt and RTRY status are written before
									// branching, so every status sent below carries them.
									clientStatusData.setData(storeAddInfo);
									clientStatusData.setReceipt(receiptInfo);
									clientStatusData.getHeader().setStatus(
											ClientStatus.RTRY_RETRY_TARGET
													.getValue());

									// 재시도 실패
									if (code == 528389) {
										// With code 528389, the target is kept and its retry count
										// is bumped, so a later pass tries again.
										clientStatusData
												.setDetailMessage("processRetryAddItem purchaseResultMap : null");
										Log.d(TAG,
												"ClientStatusData:"
														+ clientStatusData
																.getDetailMessage());
										PaymentDBManager
												.updateRetryTargetRetryCount(
														context,
														clientStatusData
																.getHeader()
																.getTxId(),
														memberNo,
														ClientStatus.RTRY_RETRY_TARGET
																.getValue());
										ServerRequestManager
												.sendClientStatus(clientStatusData);
									} else if (code == 0) {
										// Code 0 means the server accepted the add-item request,
										// so a second plugin command asks the store to run the
										// subtract_points action on the product.
										final String changeRequest = ((TStorePurchase) PaymentService
												.getInstance().getStoreAction())
												.getCommand(
														clientStatusData
																.getHeader()
																.getProductId(),
														appId,
														"subtract_points",
														"change_product_properties");
										Log.d(TAG, "request : " + changeRequest);

										// 상품 상태 변경 요청
										tPurchase.getPlugin().sendCommandRequest(
												changeRequest, new IapPlugin.RequestCallback() {
													@Override
													public void onResponse(
															IapResponse data) {
														Log.d(TAG,
																"onResponse() : "
																		+ data.getContentToString());
														clientStatusData
																.setDetailMessage("processRetryAddItem Success");
														Log.d(TAG,
																"ClientStatusData:"
																		+ clientStatusData
																				.getDetailMessage());

														// Once the store responds, the status is recorded
														// locally as CL500 success and then sent to the
														// server.
														PaymentUtil
																.updateClientStatus(
																		context,
																		clientStatusData,
																		ClientStatus.CL500_ADD_ITEM,
																		ClientStatusCode.SUCCESS);
														ServerRequestManager
																.sendClientStatus(clientStatusData);
													}

													@Override
													public void onError(
															String identifier,
															String code,
															String message) {
														clientStatusData
																.setDetailMessage("TStore change_product_properties fail. identifier:"
																		+ identifier
																		+ " code:"
																		+ code
																		+ " msg:"
																		+ message);
														Log.d(TAG,
																"ClientStatusData:"
																		+ clientStatusData
																				.getDetailMessage());
														// If the change fails, the retry count is bumped
														// using the logged-in member number from HSPCore
														// rather than the header's member number.
														PaymentDBManager
																.updateRetryTargetRetryCount(
																		context,
																		clientStatusData
																				.getHeader()
																				.getTxId(),
																		HSPCore.getInstance()
																				.getMemberNo(),
																		ClientStatus.RTRY_RETRY_TARGET
																				.getValue());
														ServerRequestManager
																.sendClientStatus(clientStatusData);
													}
												});
									} else {
										// Any other code deletes the retry target, so this
										// transaction is not retried again.
										clientStatusData
												.setDetailMessage("processRetryAddItem Fail="
														+ message);
										Log.d(TAG,
												"ClientStatusData:"
														+ clientStatusData
																.getDetailMessage());
										PaymentDBManager
												.deleteRetryTarget(
														context,
														clientStatusData
																.getHeader()
																.getTxId(),
														ClientStatus.RTRY_RETRY_TARGET
																.getValue());
										ServerRequestManager
												.sendClientStatus(clientStatusData);
									}
								} else {
									// When no reprocessing is needed, the target is deleted and
									// the outcome is only written to the log, not sent as a client
									// status.
									Log.d(TAG,
											"재처리 필요 없음 삭제!!!! ");

									clientStatusData
											.setDetailMessage("validity="
													+ validity
													+ ", currentValidity="
													+ currentValidity);
									PaymentDBManager
											.deleteRetryTarget(
													context,
													clientStatusData
															.getHeader()
															.getTxId(),
													ClientStatus.RTRY_RETRY_TARGET
															.getValue());
									ServerRequestManager
											.writeLog(clientStatusData);
								}
							}

							@Override
							public void onError(String identifier, String code,
									String message) {
								// If the history query fails, only the status is sent; the retry
								// target is left in the table for a later pass.
								clientStatusData
										.setDetailMessage("TStore request_purchase_history fail. identifier:"
												+ identifier
												+ " code:"
												+ code
												+ " msg:" + message);
								Log.d(TAG,
										"ClientStatusData:"
												+ clientStatusData
														.getDetailMessage());
								ServerRequestManager
										.sendClientStatus(clientStatusData);
							}
						});

			}
		});

	}

}
