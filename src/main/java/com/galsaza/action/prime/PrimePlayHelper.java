/*
 * Implements the music library's Navigator callbacks by acting on the connected device and the
 * app's own screens. playNode has two paths. When PrimeHelper.primeEnabled is set, it logs in
 * again with the saved token, clears the flag and calls itself again. Otherwise it builds a
 * SourceItemBase from the node: a search URL chosen by node type, page numbers and the login name.
 * It then adds that item to the play queue and sets the device play mode from sourcepage. The
 * other callbacks forward a login token to the device and open the index screen, show dialogs for
 * logout, explicit content and confirmation, and turn JSON error text into a purchase screen or a
 * plain message. The rest toggle loading indicators.
 */
package com.galsaza.action.prime;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.zentalia.amazonmusic_library.bean.AMTokenBean;
import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.bean.PrimeNeedBuyInfo;
import com.zentalia.amazonmusic_library.callback.PresenterCallback;
import com.zentalia.amazonmusic_library.utils.AmazonUtils;
import com.zentalia.amazonmusic_library.utils.Constants;
import com.zentalia.amazonmusic_library.utils.FragmentUtils;
import com.zentalia.amazonmusic_library.utils.Navigator;
import com.zentalia.amazonmusic_library.utils.NodeType;
import com.zentalia.amazonmusic_library.view.account.AMVipBuy;
import com.zentalia.amazonmusic_library.view.adapter.NodeAdapter;
import com.zentalia.amazonmusic_library.view.fragments.PrimeIndexFragment;
import com.skin.SkinResource;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.PlayQueueService;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.utils.http.RequestCallback;
import com.galsaza.view.iotaccountcontrol.util.JsonParser;
import com.galsaza.view.pagesmsccontent.ContentPageHelper;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class PrimePlayHelper implements Navigator {
    @Override
    public void playNode(FragmentActivity activity, NodeInfo nodeInfo, boolean isCurrentNode, int sourcepage, int currentpage, String total, int posInScreen, String nodeName) {
        // When the flag is set but no token is saved, nothing happens and the flag stays set.
        if (PrimeHelper.primeEnabled) {
            // log in again with the saved token, then retry the play request
            final AMTokenBean token = AmazonUtils.getToken(activity);
            if (token != null) {
                PrimeHelper.loginWithToken(activity, token, new RequestCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        // The flag is cleared before the recursive call, so the retry takes the
                        // play branch instead of logging in again. A failed login clears the flag
                        // too and shows the login screen instead of playing.
                        PrimeHelper.primeEnabled = false;
                        playNode(activity, nodeInfo, isCurrentNode, sourcepage, currentpage, total, posInScreen, nodeName);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        PrimeHelper.primeEnabled = false;
                        AmazonUtils.showLoginFragment(activity);
                    }
                });
            }
        } else {
            final SourceItemBase baseItem = new SourceItemBase();
            // Only the node name "Songs" is changed, to "Songsother"; nodeName must be non-null
            // here.
            if(nodeName.equals("Songs"))
                baseItem.Name= nodeName + "other";
            else
                baseItem.Name= nodeName;
            baseItem.Source = "Prime";
            Log.d("PrimePlayHelper", " amPlay self="+ nodeInfo.getPlayableself());
            Log.d("PrimePlayHelper", " keywords="+ nodeInfo.getKeyWords());

            String playablePath = nodeInfo.getPlayableself();
            // The stripped path is used only by the final branch below, which builds the URL for
            // other node types.
            playablePath = AmazonUtils.stripHashSuffix(playablePath);
            // Catalog search, PressType "0". If the URL lacks the catalog type parameter, the
            // search query, the type and a count of 50 are appended. If it has the type but no
            // keywords, only the search query is appended. Otherwise the URL is used as it is.
            if(nodeInfo.getNodeType() == NodeType.catalog_tracks_search){
                baseItem.PressType = "0";
                if(!nodeInfo.getCurrentUrl().contains("&type=catalog_track")) {
                    baseItem.SearchUrl = new StringBuffer("https://music-api.amazon.com/").append(nodeInfo.getCurrentUrl()).append(Constants.searchQuery).append("&type=catalog_track&count=50").toString();
                }else if(!nodeInfo.getCurrentUrl().contains("keywords")) {
                    baseItem.SearchUrl = new StringBuffer("https://music-api.amazon.com/").append(nodeInfo.getCurrentUrl()).append(Constants.searchQuery).toString();
                }else{
                    baseItem.SearchUrl = new StringBuffer("https://music-api.amazon.com/").append(nodeInfo.getCurrentUrl()).toString();
                }
            }else if(nodeInfo.getNodeType() == NodeType.library_tracks_search){
                // Library search mirrors the catalog case, with PressType "1". Here the type test
                // looks for "type=library_track" without the leading '&'.
                baseItem.PressType = "1";
                if (!nodeInfo.getCurrentUrl().contains("type=library_track")){
                    baseItem.SearchUrl = "https://music-api.amazon.com/" + nodeInfo.getCurrentUrl()+Constants.searchQuery+"&type=library_track&count=50";
                }else if(!nodeInfo.getCurrentUrl().contains("keywords")) {
                    baseItem.SearchUrl = new StringBuffer("https://music-api.amazon.com/").append(nodeInfo.getCurrentUrl()).append(Constants.searchQuery).toString();
                }else{
                    baseItem.SearchUrl = new StringBuffer("https://music-api.amazon.com/").append(nodeInfo.getCurrentUrl()).toString();
                }
            }else if(nodeInfo.getNodeType() == NodeType.tracks_see_more||nodeInfo.getNodeType() == NodeType.SongList || nodeInfo.getNodeType() == NodeType.stations_seemore){
                // See-more, song-list and station see-more nodes use the current URL unchanged and
                // leave PressType unset.
                baseItem.SearchUrl = new StringBuffer("https://music-api.amazon.com/").append(nodeInfo.getCurrentUrl()).toString();
            }
            else{
                // Other node types get the playable path inserted before the query string. For
                // example, current URL "a/b?x=1" and path "/p" give ".../a/b/p?x=1". The index is
                // taken on the buffer that already holds the host prefix, so the insertion lands
                // at the right place.
                if(nodeInfo.getCurrentUrl().contains("?")) {
                    StringBuffer url = new StringBuffer("https://music-api.amazon.com/").append(nodeInfo.getCurrentUrl());
                    int pos = url.indexOf("?");
                    url.insert(pos, playablePath);
                    baseItem.SearchUrl = new String(url);
                }
                else {
                    baseItem.SearchUrl = new StringBuffer("https://music-api.amazon.com/").append(nodeInfo.getCurrentUrl()).append(playablePath).toString();
                }
            }
            Log.d("PrimePlayHelper", " amPlay SearchUrl="+  baseItem.SearchUrl);
            Log.d("PrimePlayHelper", " currentpage="+ currentpage);
            Log.d("PrimePlayHelper", " pos="+ (posInScreen+1));
            baseItem.isRadio = false;
            baseItem.SrcParent = "";
            baseItem.CurrentPage =currentpage;
            // A non-numeric or null total makes parseInt throw NumberFormatException, and the item
            // then falls back to a single page.
            try {
                baseItem.TotalPages = Integer.parseInt(total);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                baseItem.TotalPages = 1;
            }
            baseItem.Source = "Prime";
            baseItem.sourceVersion = "1.0";
            baseItem.userID = AmazonUtils.getLoginName(activity);
            baseItem.isLogin = 1;
            // The position is 1-based within a block of 100: a posInScreen of 0 gives 1, and 137
            // gives 38.
            PlayQueueService.addToQueue(baseItem, posInScreen % 100 + 1);
            ContentPageHelper.toggleLoading(activity, true);
            Log.d("PrimePlayHelper", " playtype=" + sourcepage);
            Log.d("PrimePlayHelper", "  baseItem.Name=" + baseItem.Name);
            // A sourcepage of 1 selects play mode 2 and 0 selects mode 0; any other value leaves
            // the device's mode unchanged.
            if (sourcepage == 1){
                WAApplication.instance.getDlnaService().setPlayMode(2);
            }else if(sourcepage == 0){
                WAApplication.instance.getDlnaService().setPlayMode(0);
            }
            setLoading(false);

        }
    }

    @Override
    public void onLoginSuccess(FragmentActivity activity, int postion, String temToken,String url) {
        Log.d("PrimePlayHelper", "gotoLogin result=000");
        // Nothing is sent when no device is selected.
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        Log.d("PrimePlayHelper", "gotoLogin deviceItem=" + deviceItem);
        if (deviceItem == null) {
            return;
        }
        Log.d("PrimePlayHelper", "gotoLogin tokeninfo received");
        // '+' is encoded as %2B so it reaches the device as a literal plus sign and is not decoded
        // as a space in a URL or form parameter.
        String tokeninfo = temToken.replace("+", "%2B");
        Log.d("PrimePlayHelper", "gotoLogin tokeninfo encoded");
        PrimeHelper.sendPrimeToken(deviceItem,tokeninfo , new RequestCallback() {

            @Override
            public void onSuccess(Object obj) {
                // A null response is ignored. Otherwise the index screen opens at the given
                // position, with url passed in as the account id. A failure is only logged.
                HttpResponse httpResponse = (HttpResponse)obj;
                if(httpResponse == null){
                    return;
                }
                Log.d("PrimePlayHelper", "gotoLogin onSuccess: " + httpResponse.content);
                PrimeIndexFragment primeIndexFragment = new PrimeIndexFragment();
                primeIndexFragment.setPosition(postion);
                primeIndexFragment.setAccountId(url);
                FragmentUtils.addFragment(activity,postion,primeIndexFragment,false);
            }

            @Override
            public void onFailure(Exception e) {
                Log.d("PrimePlayHelper", "gotoLogin result  e=" + e);
            }
        });
    }

    @Override
    public void logout(final FragmentActivity activity, final int explicitValue) {
        // The account info is cleared only from the onCancel callback; onConfirm does nothing.
        PrimeService.showDialog(activity, SkinResource.getString("primemusic_primemusic_logout"), SkinResource.getString("primemusic_primemusic_Are_you_sure_you_want_to_quit_"), SkinResource.getString("primemusic_primemusic_Cancel"), SkinResource.getString("primemusic_primemusic_logout"), new PrimeService.DialogCallback() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {
                PrimeHelper.clearAccountInfo(activity,explicitValue);
            }
        });
    }

    @Override
    public void setLoading(boolean isLoading) {
        ContentPageHelper.setLoading(isLoading);
    }

    @Override
    public void setExplicitMode(Context context, int explicitValue) {
        PrimeHelper.setExplicit(context, explicitValue, null);
    }

    @Override
    public void onExplicitClick(final FragmentActivity activity, NodeAdapter nodeAdapter) {
        // An informational dialog with no negative label; both callbacks are empty, so it only
        // shows the message.
        PrimeService.showDialog(activity, SkinResource.getString("primemusic_primemusic_Explicit_Songs"), SkinResource.getString("primemusic_primemusic_Songs_with_explicit_language_are_blocked_on_this_device_"), null,SkinResource.getString("primemusic_primemusic_OK") , new PrimeService.DialogCallback() {

            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public void goBack(FragmentActivity activity) {
        PrimeHelper.refreshContentPage(activity);
    }

    @Override
    public void showConfirmDialog(final FragmentActivity activity, String title, String message, String negative, String posit, final int explicit, final PresenterCallback callback) {
        PrimeService.showDialog(activity, title,
                message, negative, posit, new PrimeService.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        callback.onFinished();
                    }

                    @Override
                    public void onCancel() {
                        PrimeHelper.setExplicit(activity, explicit, null);
                        callback.onStarted();
                    }
                });
    }

    @Override
    public void showMessage(final FragmentActivity activity, String errMsg) {
        // Text without '{' is shown as a plain message; anything else is parsed as JSON error
        // info.
        if(!errMsg.contains("{")){
            WAApplication.instance.showMessage(activity,true,errMsg);
            return;
        }
        PrimeNeedBuyInfo primeEventBean = (JsonParser.fromJson(errMsg, PrimeNeedBuyInfo.class));
        Log.d("Primebuy", "primeEventBean="+primeEventBean);
        if(primeEventBean==null){
            return;
        }
        PrimeNeedBuyInfo.GeneralErrorReportsBean generalErrorReports = primeEventBean.getGeneralErrorReports();
        Log.d("Primebuy", "generalErrorReports="+generalErrorReports);
        if(generalErrorReports == null){
            return ;
        }
        // The report is taken from obj0, then upsell_banner, then error_report, whichever is the
        // first non-null; if all three are null, nothing is shown.
        PrimeNeedBuyInfo.GeneralErrorReportsBean.Obj0Bean errorReport0Bean = generalErrorReports.get_obj0();
        Log.d("Primebuy", "errorReport0Bean="+errorReport0Bean);
        if (errorReport0Bean == null) {
            errorReport0Bean = generalErrorReports.getUpsell_banner();
        }
        if(errorReport0Bean == null){
            errorReport0Bean = generalErrorReports.getError_report();
        }
        if(errorReport0Bean == null){
            return ;
        }
        // With at least one option, the first option's URI opens the purchase activity, and the
        // current fragment is popped from the back stack.
        if(errorReport0Bean.getOptions()!=null&&errorReport0Bean.getOptions().size()>=1){
            String singInText="";
            String tryItNowText="try now";
            if(errorReport0Bean.getOptions().size()>1){
                singInText = errorReport0Bean.getOptions().get(1).getLabel();
                tryItNowText = errorReport0Bean.getOptions().get(0).getLabel();
            }
            String buyUrl = errorReport0Bean.getOptions().get(0).getUri();
            Intent intent = new Intent(activity,AMVipBuy.class);
            intent.putExtra("buyUrl",buyUrl);
            activity.startActivity(intent);
            activity.getSupportFragmentManager().popBackStack();
        }else {
            // With no options, the explanation is shown if there is one; otherwise nothing
            // happens.
            if(errorReport0Bean.getExplanation()!=null) {
                WAApplication.instance.showMessage(activity, true, errorReport0Bean.getExplanation());
            }
        }
    }

    @Override
    public void showLoading(FragmentActivity activity) {
        // A null activity is ignored, here and in dismissLoading.
        if(activity!=null){
            WAApplication.instance.setLoading(activity,true,null);
        }
    }

    @Override
    public void dismissLoading(FragmentActivity activity) {
        if(activity!=null){
            WAApplication.instance.setLoading(activity,false,null);
        }
    }

    @Override
    public void showErrorMessage(FragmentActivity activity, String url) {
        PrimeHelper.showErrorReports(activity,url);
    }

}
