/*
 * Lists NG-SMS bundles with prices in dollars or euros chosen by language index, and buys them
 * through Google Play in-app billing using IabHelper. onCreate fills the list and starts billing
 * setup. Once setup succeeds, a tap shows a confirmation dialog, maps the row position to a
 * product id and launches the purchase flow, whose result comes back through onActivityResult. A
 * successful purchase is consumed and its receipt is sent to the server with JSONHttpEngine;
 * onDone then reads the JSON reply and either shows the error or pushes a charge view with the new
 * balance. mDialog and mEngine are shared fields that setup and each purchase reassign.
 */
package com.dorrerio.smsfriend.sfmainview.sfchargeview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.dorrerio.smsfriend.Common;
import com.dorrerio.smsfriend.R;
import com.dorrerio.smsfriend.net.JSONHttpEngine;
import com.dorrerio.smsfriend.sfmainview.SFMainAcitivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SFBuyItemActivity extends Activity {
	
	//Support class variables...
	
	public JSONHttpEngine mEngine = null;
	/**
	 * Progress dialog reused across steps: setupInApp creates one, each successful purchase
	 * replaces it, and onDone cancels whichever instance is current.
	 */
	public ProgressDialog mDialog = null;
	
	//In-app purchase variables...
	IabHelper mHelper;		
	

	

	/**
	 * mHelper is assigned in setupInApp, which onCreate calls, so it exists before any purchase
	 * result can arrive; results the helper rejects go to the default handling.
	 */
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	
	ListView buyList;
	BuyItemArrayAdapter adapter;		
	/**
	 * Drawable resource ids, one per list row; the row index is the position that procInApp and
	 * the adapter's getView both switch on.
	 */
	ArrayList<Integer> data;
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The adapter must be attached before reloadData, because reloadData ends with
	 * adapter.notifyDataSetChanged().
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buyitemview);
		
		//initView
		buyList = (ListView)findViewById(R.id.buylist);		
		data = new ArrayList<Integer>();
		adapter = new BuyItemArrayAdapter(this, android.R.layout.simple_list_item_1, data);
		buyList.setAdapter(adapter);
		
		
		// member event handlers		
		buyList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Log.d("clicked", position+"");
				// The click only opens a dialog once billing setup has succeeded; before that
				// procInApp does nothing.
				procInApp(position);
			}			
		});		
		
		reloadData();		
		setupInApp();
	}
	
	
	//In-app purchase...
	String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	
	
	//declare the ID of the product.
	public String THREE_NG_SMS = "ngsmsx3";
	/**
	 * Product ids passed to launchPurchaseFlow; procPurchase maps positions 0 to 4 to these five
	 * in order, and position 5 to THREE_NG_SMS.
	 */
	public String FIVE_NG_SMS = "ngsmsx5";
	public String TWELVE_NG_SMS = "ngsmsx12";
	public String TWENTYFIVE_NG_SMS = "ngsmsx25";	
	public String FIVETYFIVE_NG_SMS = "ngsmsx55";
	public String HUNDRED_NG_SMS = "ngsmsx100";
	
	
    public String	TAG = "IAP";
    
    /**
     * Gate for procInApp: it stays false until the setup callback reports success, so taps made
     * during or after a failed setup are ignored.
     */
    boolean isSuccessfulSetupIAP = false;
    
	
	/**
	 * Creates the helper and a progress dialog, then starts asynchronous setup. The callback
	 * cancels mDialog whatever the result. On failure it shows an error alert and leaves purchases
	 * disabled. On success it enables purchases, starts the inventory query and runs initialProc.
	 */
	public void setupInApp() {
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        
		//진행기발자 설정
	    mDialog = new ProgressDialog(this);
	    mDialog.setMessage("Please wait...");
	    mDialog.setCancelable(false);
        
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
           
        	public void onIabSetupFinished(IabResult result) {        		
        		//진행기발자 닫기
        		mDialog.cancel();
        		
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d("IAP", "Problem setting up In-app Billing: " + result);
                    complain(""+result);                    
                    isSuccessfulSetupIAP = false;
                }
                else {
                
	                isSuccessfulSetupIAP = true;
	        		//구매완료한 목록과 판매가능한 아이템 목록을 얻는다. 
                	mHelper.queryInventoryAsync(mGotInventoryListener);
                	
                	initialProc();
                }
            }
        });
    }
	
	/**
	 * Runs only when Common.trypackagePossible is 1. It reads the two messages from
	 * Common.detailInfo; if either key is missing, getString throws, the exception is printed and
	 * no dialog appears. Confirming leads to a second dialog for 3 NG-SMS at 0.99 dollars, or 0.89
	 * euros when the language index is 1, 2 or 3. Confirming that one calls procPurchase(5), which
	 * maps to THREE_NG_SMS.
	 */
	private void initialProc() {
		if (Common.trypackagePossible == 1) {
			try {
				// 강조형 알림 - on initial
				String top_message = Common.detailInfo.getString("trypackageMessageTop");
				String bottom_message = Common.detailInfo.getString("trypackageMessageBot");
				new AlertDialog.Builder(this)
					.setTitle(top_message)
					.setMessage(bottom_message)
					.setPositiveButton(getResources().getString(R.string.lang_25), new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							String cost_unit = "$";
							String item_cost= "0.99";
							
							if (Common.CURRENT_LANGUAGE_INDEX == 1 || Common.CURRENT_LANGUAGE_INDEX == 2 || Common.CURRENT_LANGUAGE_INDEX == 3){
								cost_unit = "€";
								item_cost= "0.89";								
							}				
							
							new AlertDialog.Builder(SFBuyItemActivity.this)
								.setTitle(getResources().getString(R.string.lang_97))
								.setMessage(getBuyItemConfirmMessage(3, item_cost, cost_unit)) 
								.setPositiveButton(getResources().getString(R.string.lang_25), 
								new DialogInterface.OnClickListener() { 
									public void onClick(DialogInterface dialog, int whichButton) { 
										// Kind 5 is the offer-only item and does not match any
										// list row, since the list uses positions 0 to 4.
										procPurchase(5);
							}}) 
							.setNegativeButton(getResources().getString(R.string.lang_26), new DialogInterface.OnClickListener(){
								
								public void onClick(DialogInterface arg0, int arg1){
								}
							})
							.show();
						}}
					)
					.show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Picks the bundle size and price for a row, then asks the user to confirm. Language indexes
	 * 1, 2 and 3 switch to euros. For example, position 2 with index 1 gives sms_count 25 and
	 * "€8.99", while index 0 gives "$9.99". Position 0 in dollars keeps the initial "2.99". Any
	 * other position leaves sms_count at 0 and the default price. These strings must match the
	 * labels in BuyItemArrayAdapter.getView.
	 */
	public void procInApp(int position) {
		if (isSuccessfulSetupIAP == true) {
			String cost_unit = "$";
			String item_cost = "2.99";
			int sms_count = 0;
			
			switch (position) {
				case 0:
					sms_count = 5;
					if (Common.CURRENT_LANGUAGE_INDEX == 1 || Common.CURRENT_LANGUAGE_INDEX == 2 || Common.CURRENT_LANGUAGE_INDEX == 3){
						cost_unit = "€";
						item_cost= "2.69";								
					}
					break;
				case 1:
					sms_count = 12;
					if (Common.CURRENT_LANGUAGE_INDEX == 1 || Common.CURRENT_LANGUAGE_INDEX == 2 || Common.CURRENT_LANGUAGE_INDEX == 3){
						cost_unit = "€";
						item_cost= "4.49";								
					}else{
						item_cost= "4.99";
					}
					break;
				case 2:
					sms_count = 25;
					if (Common.CURRENT_LANGUAGE_INDEX == 1 || Common.CURRENT_LANGUAGE_INDEX == 2 || Common.CURRENT_LANGUAGE_INDEX == 3){
						cost_unit = "€";
						item_cost= "8.99";								
					}else{
						item_cost= "9.99";
					}
					break;
				case 3:
					sms_count = 55;
					if (Common.CURRENT_LANGUAGE_INDEX == 1 || Common.CURRENT_LANGUAGE_INDEX == 2 || Common.CURRENT_LANGUAGE_INDEX == 3){
						cost_unit = "€";
						item_cost= "17.99";								
					}else{
						item_cost= "19.99";
					}
					break;
				case 4:
					sms_count = 100;
					if (Common.CURRENT_LANGUAGE_INDEX == 1 || Common.CURRENT_LANGUAGE_INDEX == 2 || Common.CURRENT_LANGUAGE_INDEX == 3){
						cost_unit = "€";
						item_cost= "30.99";								
					}else{
						item_cost= "34.99";
					}
					break;
				default:
			}
			
			// Copied into a final local so the anonymous click listener can capture it.
			final int purchase_kind = position;
			
			new AlertDialog.Builder(SFBuyItemActivity.this)
			.setTitle(getResources().getString(R.string.lang_97))
			.setMessage(getBuyItemConfirmMessage(sms_count, item_cost, cost_unit)) 
			.setPositiveButton(getResources().getString(R.string.lang_25), 
					new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int whichButton) { 
						procPurchase(purchase_kind);
			}}) 
			.setNegativeButton(getResources().getString(R.string.lang_26), new DialogInterface.OnClickListener(){
				
				public void onClick(DialogInterface arg0, int arg1){
				}
			})
			 .show();
		}
	}
	
	/**
	 * Maps a kind to a product id: 0 to 4 follow the list rows and 5 is the three-SMS offer; any
	 * other kind leaves buy_item empty. The flow is launched only when
	 * mHelper.subscriptionsSupported() returns true; otherwise an error alert is shown.
	 */
	private void procPurchase(int purchase_kind) {
		String buy_item = "";
		switch (purchase_kind) {
			case 0:
				buy_item = FIVE_NG_SMS;
				break;
			case 1:
				buy_item = TWELVE_NG_SMS;
				break;
			case 2:
				buy_item = TWENTYFIVE_NG_SMS;
				break;
			case 3:
				buy_item = FIVETYFIVE_NG_SMS;
				break;
			case 4:
				buy_item = HUNDRED_NG_SMS;
				break;				
			case 5:
				// With no break here, case 5 falls into default, which only breaks, so the
				// assignment stands.
				buy_item = THREE_NG_SMS;
			default:
				break;
		}
		
		if (!mHelper.subscriptionsSupported()) {
			complain("Subscriptions not supported on your device yet. Sorry!");
		} 
		else {
			String payload = "";

			Log.d(TAG, "Launching purchase flow for infinite gas subscription.");
			// RC_REQUEST is the request code for this flow, and its result returns through
			// onActivityResult into mHelper.
			mHelper.launchPurchaseFlow(SFBuyItemActivity.this, buy_item, RC_REQUEST, mPurchaseFinishedListener, payload);
		}
	}
	
	
	static final int RC_REQUEST = 10001; // request code for the purchase flow
	
	/**
	 * Handles the purchase result. A failure only shows an alert. On success it creates a new
	 * engine and progress dialog, starts consuming the purchase, shows the dialog and sends the
	 * receipt to the server. onDone later reads mEngine.getJson(), so it depends on the engine
	 * created here.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            if (result.isFailure()) {
            	
                complain("Error purchasing: " + result);
            }
            else{
            	mEngine = new JSONHttpEngine();
            	
            	//진행기발자 설정
	    	    mDialog = new ProgressDialog(SFBuyItemActivity.this);
	    	    mDialog.setMessage("Please wait...");
	    	    mDialog.setCancelable(false);
	    	    
            	if (purchase.getSku().equals(FIVE_NG_SMS)) {
                }
                else if (purchase.getSku().equals(TWELVE_NG_SMS)) {
                }
                else if (purchase.getSku().equals(TWENTYFIVE_NG_SMS)) {
                }
                else if (purchase.getSku().equals(FIVETYFIVE_NG_SMS)) {
                }
                else if (purchase.getSku().equals(HUNDRED_NG_SMS)) {
                }

            	
                // Consumption runs asynchronously and is not awaited; the server request below
                // starts right away, in parallel with it.
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                
                mDialog.show();
                
                //request to server to charge the user account...
				String url = Common.makeUrl(makeChargeUserAccountUrlParam(purchase));            
				mEngine.setUrl(url);
	    		mEngine.setTargetActivity(SFBuyItemActivity.this);
	    		mEngine.onStart();                
            }            
        }
		
		// Called when consumption is complete
		IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
			
		 	   // Only reports a failed consumption with an alert; a failure does not stop or undo
		 	   // the server charge request.
		 	   public void onConsumeFinished(Purchase purchase, IabResult result) {
		 	       Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
		
		 	       if (!result.isSuccess()) {
		 	           complain("Error while consuming: " + result);
		 	       }
		 	       
		 	       Log.d(TAG, "End consumption flow.");
		 	   }
		};
		
		// Builds the charge request parameters. The values come from Common and fixed strings, and
		// useSandbox is "0". A LinkedHashMap is used so that iteration follows insertion order.
		// receiptData joins the purchase's original JSON, signature and token with "***"
		// separators, in that order.
		private Map<String, String> makeChargeUserAccountUrlParam(Purchase purchase) {
			
			Map<String, String> params = new LinkedHashMap<String, String>();
			
			params.put("site_url", Common.SITE_URL);					
			params.put("show", "chargeUserAccount");		
			params.put("username", Common.userName);
			params.put("password", Common.password);
			params.put("store", "GOOGLEPLAY");
			params.put("useSandbox", "0");
			
			String purchase_result = ""+purchase.getOriginalJson()+"***"+purchase.getSignature()+"***"+purchase.getToken();
			
			params.put("receiptData", purchase_result);				
			
			return params;
		}
    };
    
	/**
	 * Logs at error level, then shows the same text as a dialog with an "Error: " prefix.
	 */
	void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        alert("Error: " + message);
    }
    
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        // With a null listener, tapping OK just closes the dialog.
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            
        	if (!result.isFailure()) {
	            if (inventory.hasPurchase(THREE_NG_SMS)) {
	                // user has purchase
	            }
	            if (inventory.hasPurchase(FIVE_NG_SMS)) {
	                // user has purchase
	            }
	            if (inventory.hasPurchase(TWELVE_NG_SMS)) {
	                // user has purchase
	            }
	            if (inventory.hasPurchase(TWENTYFIVE_NG_SMS)) {
	                // user has purchase
	            }
	            if (inventory.hasPurchase(FIVETYFIVE_NG_SMS)) {
	                // user has purchase
	            }
	            if (inventory.hasPurchase(HUNDRED_NG_SMS)) {
	                // user has purchase
	            }
            }
        }
    };
    
    /**
     * Builds the confirmation text as left text, count, " NG-SMS ", middle text, then unit
     * followed directly by cost. For example, 25, "8.99" and "€" give lang_98 + " 25 NG-SMS " +
     * lang_99 + " €8.99".
     */
    public String getBuyItemConfirmMessage(int sms_count, String item_cost, String cost_unit) {

    	
    	Resources localResources = getResources();
    	String left_text = localResources.getString(R.string.lang_98);
    	
    	String mid_text = localResources.getString(R.string.lang_99);

    	
    	String strResult = left_text + " "+sms_count+" NG-SMS "+mid_text+" "+cost_unit+item_cost;
    	
    	return strResult;
    }

	/**
	 * Refills the rows for the current language index: indexes 0 to 4 each add five drawables in
	 * the same order. Any other index leaves the list empty, so there is nothing to tap. The
	 * adapter is notified because it shares this list.
	 */
	public void reloadData() {
		data.clear();
		
		switch(Common.CURRENT_LANGUAGE_INDEX) {
		case 0:
			data.add(R.drawable.regularprice_en);			
			data.add(R.drawable.two_smsforfree_en);			
			data.add(R.drawable.five_smsforfree_en);			
			data.add(R.drawable.fifteen_smsforfree_en);			
			data.add(R.drawable.thirty_smsforfree_en);
			
			break;
		case 1:
			data.add(R.drawable.regularprice_de);			
			data.add(R.drawable.two_smsforfree_de);			
			data.add(R.drawable.five_smsforfree_de);			
			data.add(R.drawable.fifteen_smsforfree_de);			
			data.add(R.drawable.thirty_smsforfree_de);
			
			break;
		case 2:
			data.add(R.drawable.regularprice_fr);			
			data.add(R.drawable.two_smsforfree_fr);			
			data.add(R.drawable.five_smsforfree_fr);			
			data.add(R.drawable.fifteen_smsforfree_fr);			
			data.add(R.drawable.thirty_smsforfree_fr);
			
			break;
		case 3:
			data.add(R.drawable.regularprice_es);			
			data.add(R.drawable.two_smsforfree_es);			
			data.add(R.drawable.five_smsforfree_es);			
			data.add(R.drawable.fifteen_smsforfree_es);			
			data.add(R.drawable.thirty_smsforfree_es);
			
			break;
		case 4:
			data.add(R.drawable.regularprice_ru);			
			data.add(R.drawable.two_smsforfree_ru);			
			data.add(R.drawable.five_smsforfree_ru);			
			data.add(R.drawable.fifteen_smsforfree_ru);			
			data.add(R.drawable.thirty_smsforfree_ru);
			
			break;
		default:
			
		}
		
		adapter.notifyDataSetChanged();		
	}

	/**
	 * Handles the server reply to the charge request. A null JSON object cancels the progress
	 * dialog, shows a toast and opens an alert; confirming that alert moves the task to the back
	 * and kills the process.
	 */
	public void onDone() {//Event of JSONHttpEngine done

		JSONObject obj = this.mEngine.getJson();
		
		if (obj == null) {
			Log.e(Common.TAG, "JSONObject is null.");
			
			//Error -> kill the progress notification.
			mDialog.cancel();
			
			CharSequence text = "JSONObject is null.";
			int duration = Toast.LENGTH_LONG;
	
			Toast toast = Toast.makeText(this, text, duration);
			toast.show();
			
			new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.error))
				.setMessage(getResources().getString(R.string.lang_105)) 
				.setPositiveButton(getResources().getString(R.string.lang_25), 
				new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int whichButton) { 
						moveTaskToBack(true);
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				})
				.show(); 
			return;
		}
		else {
			
			//Done -> kill the progress notification.
			mDialog.cancel();				
			
			
			
    		// The two lookups are independent. getString throws when a key is missing, and the
    		// exception is only printed, so a reply can show the error alert, push the charge
    		// view, do both or do neither.
    		try {
				String error = obj.getString("error");
				if (error != null) {
					Common.createAlertDialog(this, getResources().getString(R.string.app_name), error, getResources().getString(R.string.lang_25));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {				
				String new_account_balance = obj.getString("newaccountbalance");
				if (new_account_balance != null) {
					// Passes the new balance to SFChargeActivity under the extra key
					// "new_balance".
					Intent intent = new Intent(this, SFChargeActivity.class);
			        intent.putExtra("new_balance", new_account_balance);
			        pushView(getResources().getString(R.string.lang_03), intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
							
		}//if ok 		
				
	}

	/**
	 * Requires this activity to be embedded with an SFMainAcitivity as its parent. The parent's
	 * LocalActivityManager starts the intent under the id "tab" plus the title, with
	 * FLAG_ACTIVITY_CLEAR_TOP. The started window's decor view then replaces this activity's own
	 * content.
	 */
	public void pushView(String title, Intent intent) {
    	
    	//push the main activity
    	SFMainAcitivity mainActivity = (SFMainAcitivity)this.getParent();
    	Window w = mainActivity.getLocalActivityManager().startActivity("tab" + title, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		this.setContentView(w.getDecorView());		
    }

	/**
	 * Renders each row as the drawable stored at that position, plus item and price labels in the
	 * font at Common.segoe_fontPath.
	 */
	class BuyItemArrayAdapter extends ArrayAdapter<Integer> {
		private final Context context;
		private final ArrayList<Integer> values;
		
		public BuyItemArrayAdapter(Context context,
				int textViewResourceId, ArrayList<Integer> _values) {
			super(context, textViewResourceId, _values);
			this.context = context;
			this.values = _values;		
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on each call and convertView is not used.
			View rowView = inflater.inflate(R.layout.buyitem_row, parent, false);				
			
			final ImageView  imageView = (ImageView ) rowView.findViewById(R.id.buy_item);
			imageView.setImageDrawable(context.getResources().getDrawable(values.get(position)));
			
			Typeface tf = Typeface.createFromAsset(getAssets(), Common.segoe_fontPath);
			TextView  itemLabel= (TextView ) rowView.findViewById(R.id.item_label);
			TextView  priceLabel= (TextView ) rowView.findViewById(R.id.price_label);
			itemLabel.setTypeface(tf);
			priceLabel.setTypeface(tf);
			
			// Each label pair must stay in step with procInApp's prices for the same position.
			// Positions outside 0 to 4 keep whatever text the layout defines.
			switch(position){
			case 0:
				itemLabel.setText("5 NG-SMS");
				if (Common.CURRENT_LANGUAGE_INDEX == 1 || Common.CURRENT_LANGUAGE_INDEX == 2 || Common.CURRENT_LANGUAGE_INDEX == 3){
					priceLabel.setText("€2.69");								
				}else{
					priceLabel.setText("$2.99");
				}
				break;
			case 1:
				itemLabel.setText("12 NG-SMS");
				if (Common.CURRENT_LANGUAGE_INDEX == 1 || Common.CURRENT_LANGUAGE_INDEX == 2 || Common.CURRENT_LANGUAGE_INDEX == 3){
					priceLabel.setText("€4.49");								
				}else{
					priceLabel.setText("$4.99");
				}
				break;
			case 2:
				itemLabel.setText("25 NG-SMS");
				if (Common.CURRENT_LANGUAGE_INDEX == 1 || Common.CURRENT_LANGUAGE_INDEX == 2 || Common.CURRENT_LANGUAGE_INDEX == 3){
					priceLabel.setText("€8.99");								
				}else{
					priceLabel.setText("$9.99");
				}
				break;
			case 3:
				itemLabel.setText("55 NG-SMS");
				if (Common.CURRENT_LANGUAGE_INDEX == 1 || Common.CURRENT_LANGUAGE_INDEX == 2 || Common.CURRENT_LANGUAGE_INDEX == 3){
					priceLabel.setText("€17.99");								
				}else{
					priceLabel.setText("$19.99");
				}
				break;
			case 4:
				itemLabel.setText("100 NG-SMS");
				if (Common.CURRENT_LANGUAGE_INDEX == 1 || Common.CURRENT_LANGUAGE_INDEX == 2 || Common.CURRENT_LANGUAGE_INDEX == 3){
					priceLabel.setText("€30.99");								
				}else{
					priceLabel.setText("$34.99");
				}
				break;
			}
			
			return rowView;
		}
	}

	
	
	
}
