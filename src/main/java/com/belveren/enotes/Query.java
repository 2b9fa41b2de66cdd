/*
 * Reacts to the billing helper's callbacks and mirrors ownership of the "en_pjs" item into
 * Settings and into the buy menu item's visibility. query() builds one helper, kept in a static
 * field shared by every instance, and starts its setup. onIabSetupFinished then calls
 * askInventory, and the result arrives in onQueryInventoryFinished, which stores it for consume().
 * achat starts the purchase flow and consume releases the item, and each reports back through the
 * matching callback. dispose releases the helper and clears the field so a later query() can build
 * a new one.
 */
package com.belveren.enotes;

import android.util.Log;

import com.belveren.enotes.u.IabH;
import com.belveren.enotes.u.IabResult;
import com.belveren.enotes.u.Inv;
import com.belveren.enotes.u.Prjs;

public class Query implements IabH.OnIabPurchaseFinishedListener,
        IabH.QueryInventoryFinishedListener,
        IabH.OnConsumeFinishedListener,
        IabH.OnIabSetupFinishedListener
{

    private final AppContext controller;

    Query(AppContext controller) {
        this.controller = controller;
    }

    private Inv inventory;
    private static IabH helper;


    @Override
    public void onIabSetupFinished(IabResult result) {
        if(!result.isSuccess()) {
            Log.i("Epsilon Notes","Helper start fail");
        } else {
            askInventory();
        }

    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inv inv) {
        if(result.isFailure()) {
            AppUtils.toastL("Error verifying signature. Please, contact the developer!");
        } else {
            // Kept for consume(), which looks up the purchase here. Before this callback has run
            // the field is null, and consume() catches and toasts the resulting exception.
            inventory = inv;
            boolean isIn = inv.isIn("en_pjs");
            Settings.i().setP(isIn);
            if (isIn) {
                // The menu item is hidden and unconsume is recorded only when the menu already
                // exists. Otherwise only the flag set by setP changes.
                if(controller.getMenuBuy()!=null){
                    controller.getMenuBuy().setVisible(false);
                    Settings.i().unconsume();
                }
            }
        }
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Prjs purchase) {
        if (result.isFailure()) {
            AppUtils.toast(StringDecoder.fmbase("UHVyY2hhc2UgZmFpbGVk"));
        } else if (purchase.getSku().equals("en_pjs")) {
            AppUtils.toastL("Thank you! Restart your app, please!");
            Settings.i().setP(true);
            Settings.i().unconsume();
        }
    }

    @Override
    public void onConsumeFinished(Prjs purchase, IabResult result) {
        if(result.isSuccess()){
            AppUtils.toastL("Consumed!");
            Settings.i().setP(false);
            Settings.i().consume();
            if(controller.getMenuBuy()!=null){
                controller.getMenuBuy().setVisible(true);
            }
        } else {
            AppUtils.toast("Failed to consume!");
        }
    }

    void consume(){
        try {
            helper.consumeAsync(inventory.gPjs("en_pjs"), this);
        } catch (Throwable error){
            AppUtils.toast(error.toString());
            error.printStackTrace();
        }
    }

    IabH getHelper() { return helper; }
    private void askInventory(){
        if (helper.isSetupDone()) {
            if (!helper.isAsyncInProgress()) {
                try {
                    helper.queryInventoryAsync(this);
                } catch (Throwable err){
                }
            }
        }
    }

    void query(){
        // Runs only while getP is false and no helper exists, so repeated calls never start a
        // second setup.
        if (!Settings.i().getP()&&helper==null) {
            String AppLicenseKey = Pbk.s();
            helper = new IabH(controller.main(), AppLicenseKey);
            helper.startSetup(this);
            // This queries right away only if setup has already finished. Otherwise the query
            // starts from onIabSetupFinished.
            askInventory();
        }
    }

    void achat(){
        try {
            helper.launchPurchaseFlow(controller.main(), "en_pjs", 128, this);
        } catch (Throwable e){
            AppUtils.toastL(e.toString());
        }
    }

    void dispose(){
        try{
            if(helper!=null) helper.dispose();
            // The field is cleared even when dispose throws, so query() can rebuild the helper.
            helper=null;
        }catch(Throwable error){
            helper=null;
        }
    }

}
