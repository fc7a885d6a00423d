/*
 * Pays for the current purchase in the T store from inside a platform view, then gets the item
 * from the payment server. The constructor binds the plugin to the host activity, records CL300 in
 * the DB and sends the payment request with the header's txId. Success records CL410 and runs
 * addItem on the pool; an error ends the purchase at CL400. In both cases the host activity is
 * closed.
 */
package com.ixrorio.hsp.payment.tstore;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.payment.core.PaymentService;
import com.ixrorio.hsp.payment.core.constant.ClientStatus;
import com.ixrorio.hsp.payment.core.constant.ClientStatusCode;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.payment.core.util.PaymentUtil;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.SimpleJsonParser;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * The T store payment of the current purchase, then the item through the payment server.
 */
public class TStoreIAPView extends ContentViewContainer {

	public TStoreIAPView(HSPUiUri uri) {
		super(uri);
		setView(ResourceUtil.getLayout("hsp_payment_translucent"));

		final TStorePurchase tPurchase = (TStorePurchase) PaymentService.getInstance().getStoreAction();
		// The plugin must be bound to the current activity before getPlugin is used below.
		tPurchase.setPlugin(ResourceUtil.getActivity());
		final PaymentHeader header = PaymentStateManager.getCurrentPaymentHeader();
		final ClientStatusData data = new ClientStatusData(header);
		final String appId = HSPCore.getInstance().getConfiguration()
				.getConfigurationItem("HSP_PAYMENT_TSTORE_APP_ID");
		PaymentUtil.updateClientStatus(ResourceUtil.getContext(), data, ClientStatus.CL300_REQUEST_PURCHASE,
				ClientStatusCode.SUCCESS);

		// The txId set by preparePurchase is sent as a string id, so TStorePrepareCommand must
		// have run first; for example, txId 42 goes as "42".
		tPurchase.getPlugin().sendPaymentRequest(appId, header.getProductId(), String.valueOf(header.getTxId()),
				new IapPlugin.RequestCallback() {
					@Override
					public void onResponse(final IapResponse response) {
						PaymentUtil.updateClientStatus(ResourceUtil.getContext(), data,
								ClientStatus.CL410_FINISH_PURCHASE, ClientStatusCode.SUCCESS);
						// The response parsing and addItem's network call run on the pool; the
						// view closes only after addItem has ended the purchase.
						HSPThreadPoolManager.execute(new Runnable() {
							@Override
							@SuppressWarnings("unchecked")
							public void run() {
								Map<String, Object> result = (Map<String, Object>) SimpleJsonParser
										.json2Map(response.getContentToString()).get("result");
								Map<String, Object> rec = new HashMap<String, Object>();
								rec.put("signature", "");
								rec.put("receipt", result.get("receipt"));
								// Builds the add info from the store's own txid in the response
								// and the app id.
								PaymentUtil.addItem(data, tPurchase.getStoreAddInfo((String) result.get("txid"),
										appId, "0"), PaymentUtil.makeJSONString(rec));
								UiThreadUtil.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										closeAllView();
									}
								});
							}
						});
					}

					@Override
					public void onError(String identifier, String code, String message) {
						data.setDetailMessage("TStore payment fail. identifier:" + identifier + " code:" + code);
						PaymentUtil.runPurchaseCallback(data, header.getProductId(),
								ClientStatus.CL400_PREPAY_PURCHASE, ClientStatusCode.RESPONSE_FAIL, 528387,
								data.getDetailMessage(), message, null);
						closeAllView();
					}
				});
	}
}
