/*
 * Shows a full-screen upgrade dialog as soon as the activity is created. When the user taps
 * upgrade, it buys a single in-app product through the store's billing service, which onCreate
 * binds to and onDestroy unbinds. The binding is asynchronous: billingService stays null until
 * onServiceConnected runs and returns to null on disconnect, so startPurchase does nothing before
 * then. startPurchase queries owned items and product details, then launches the store's buy flow
 * with request code 1001. onActivityResult picks up that code and, on success, stores the pro
 * unlock under SettingKeys.proKey and shows a toast. Cancel dismisses the dialog and finishes the
 * activity.
 */
package wave.unlock.screenunlock.IAPSet;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import wave.unlock.screenunlock.R;
import wave.unlock.screenunlock.toast.ToastHelper;
import wave.unlock.screenunlock.prefs.PrefStore;
import wave.unlock.screenunlock.prefs.SettingKeys;

public class IAPActivity extends Activity implements View.OnClickListener {
    /**
     * The remote billing interface. Only the ServiceConnection built in onCreate sets or clears
     * it, so it is null until binding completes.
     */
    IInAppBillingService billingService;
    ServiceConnection serviceConnection;
    /**
     * The one SKU that is queried and bought. DETAILS_LIST entries are matched against it.
     */
    String productId = "example.smartscreen.pro";
    PrefStore prefs;

    TextView upgradeButton,cancelButton;
    Dialog upgradeDialog;
    LayoutInflater inflater;
    ToastHelper upgradeMessenger;

    /**
     * Builds a new dialog on each call: no title, transparent background, dimmed content behind,
     * full size. A tap outside the content does not close it.
     */
    public void showUpgradeDialog(){
        upgradeDialog = new Dialog(this);
        upgradeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        upgradeDialog.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        upgradeDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        upgradeDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        upgradeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        upgradeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        upgradeDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        upgradeDialog.setContentView(R.layout.dialog_iap);
        upgradeDialog.setCanceledOnTouchOutside(false);

        // The buttons exist only after setContentView, so these lookups must follow it. onClick
        // compares against their ids, so it relies on this method having run first.
        upgradeButton = (TextView)upgradeDialog.findViewById(R.id.bt_upgradePro);
        upgradeButton.setOnClickListener(this);
        cancelButton = (TextView)upgradeDialog.findViewById(R.id.bt_canclePro);
        cancelButton.setOnClickListener(this);

        upgradeDialog.show();
    }

    public void startPurchase() {
        ArrayList<String> skuList = new ArrayList<String>();
        skuList.add(productId);
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        // Not bound (yet) to the store's billing service: there is nothing to ask.
        if (billingService == null) return;

        try {
            // Billing API version 3 is used for every call. A null continuation token asks for the
            // first page of owned purchases of type inapp.
            Bundle ownedItems = billingService.getPurchases(3, getPackageName(),
                    "inapp", null);

            if (ownedItems.getInt("RESPONSE_CODE") == 0){
                ArrayList<String> ownedSkus =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String>  purchaseDataList =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String>  signatureList =
                        ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE");
                String continuationToken =
                        ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    String purchaseData = purchaseDataList.get(i);

                }


            }
            // Asks for details of the SKUs in querySkus, which holds only productId here. Each
            // DETAILS_LIST entry is a JSON string with productId and price fields.
            Bundle skuDetails = billingService.getSkuDetails(3, getPackageName(),
                    "inapp", querySkus);

            int response = skuDetails.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> responseList
                        = skuDetails.getStringArrayList("DETAILS_LIST");
                for (String thisResponse : responseList) {
                    JSONObject object = new JSONObject(thisResponse);
                    String sku = object.getString("productId");
                    String price = object.getString("price");




                    // Only the entry matching productId starts a purchase. Any other entries
                    // returned are skipped.
                    if (sku.equals(productId)) {
                        System.out.println("price " + price);
                        // The returned bundle carries the PendingIntent for the store's purchase
                        // screen under BUY_INTENT. The last argument is passed as the developer
                        // payload.
                        Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(),
                                sku, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
                        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

                        // With no PendingIntent, the code grants pro directly. It shows the same
                        // toast and writes the same preference as a completed purchase.
                        if (pendingIntent == null){

                            upgradeMessenger.showLongToast(getResources().getString(R.string.tv_upgradeSuccessfully));
                            prefs.putBoolean(SettingKeys.proKey,true);

                        }

                        else
                            {
                            // Request code 1001 ties the result to onActivityResult. The empty
                            // Intent and the three zeros are the fill-in intent, flag mask, flag
                            // values and extra flags.
                            startIntentSenderForResult(pendingIntent.getIntentSender(),
                                    1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                                    Integer.valueOf(0));
                        }

                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results of the buy flow started in startPurchase are handled.
        if (requestCode == 1001) {
            try {
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                // Pro is granted only when the result is RESULT_OK and the purchase data parses as
                // JSON with a productId field. A JSONException skips the grant.
                if (resultCode == RESULT_OK) {
                    try {
                        JSONObject jo = new JSONObject(purchaseData);
                        String sku = jo.getString("productId");

                        upgradeMessenger.showLongToast(getResources().getString(R.string.tv_upgradeSuccessfully));
                        prefs.putBoolean(SettingKeys.proKey,true);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }




            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The purchase is requested before the dialog closes. Unlike cancel, this branch does not
        // finish the activity.
        if (v.getId() == upgradeButton.getId()){
            startPurchase();
            upgradeDialog.dismiss();
        }

        if (v.getId() == cancelButton.getId()){
            upgradeDialog.dismiss();
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new PrefStore(getApplicationContext());
        // Keeps billingService in step with the binding: it is set when the store's service
        // connects and cleared when it disconnects.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                billingService = null;

            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                billingService = IInAppBillingService.Stub.asInterface(service);

            }
        };
        // The explicit package pins the binding to the store app rather than any app answering the
        // action. BIND_AUTO_CREATE starts the service if needed.
        Intent serviceIntent = new Intent(
                "com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        // The toast helper needs the inflater, so the inflater is fetched first. The dialog is
        // shown last, once prefs and the messenger that the click path uses exist.
        upgradeMessenger = new ToastHelper(getApplicationContext(),inflater);
        showUpgradeDialog();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the binding made in onCreate.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


}
