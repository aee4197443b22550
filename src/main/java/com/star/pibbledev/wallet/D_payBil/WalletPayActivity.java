/*
 * Shows the signed-in user's avatar and name, the PIB, PRB and PGB balances, and a paged list of
 * invoices the user can pay or reject. onCreate asks for balances; their array reply in
 * succeedGetArray fills the balances and then asks for invoice page 1. Each object reply goes to
 * succeeded, and parsingInvoiceInfo appends its items to aryEntities, which the adapter shows.
 * Further pages are loaded while scrolling through RecyclerViewListener. Paying goes through the
 * PIN screen, with mSelectedIndex remembering the row; on return, the g_isChanged flag in
 * Constants triggers a dialog that removes that row. Rejects reply through rejectListener, and
 * when the token has expired, the last request is resent after a refresh.
 */
package com.star.pibbledev.wallet.D_payBil;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.ParseUtility;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.EndlessRecyclerViewScrollListener;
import com.star.pibbledev.services.global.customView.alertview.AlertVerticalDialog;
import com.star.pibbledev.services.global.model.EntityModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.utils.Utils;
import com.star.pibbledev.wallet.H_PinCode.WalletPinCodeRegisterActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletPayActivity extends BaseActivity implements View.OnClickListener, RequestListener, WalletPayAdapter.PayListListener {
    ImageButton img_back; // back 버튼
    ImageView img_user; // 사용자의 아바타를 보여주는 image view
    TextView txt_userEmo; // 사용자의 이름을 앞에 두자로 출력할때 쓰는 text view
    TextView txt_username; // 사용자의 이름을 출력하는 text view
    TextView txt_pib; // pib 현재 잔고를 출력하는 text view
    TextView txt_prb; // prb 현재 잔고를 출력하는 text view
    TextView txt_pgb; // pgb 현재 잔고를 출력하는 text view
    RecyclerView recyclerview; // RecyclerView instance
    LinearLayout linear_invisible; // invisible layout
    LinearLayout linear_empty; // 목록이 비었을 때 보여주는 layout
    private static final String REQUEST_GET_BALANCES = "request_get_balances";
    private static final String REQUEST_GET_INVOICE = "request_get_invoice";
    /**
     * Only one request type is tracked for the balances and the invoice pages; each new request
     * overwrites it, so a response is routed by the request sent last. A reject is answered apart,
     * in rejectListener.
     */
    private String requestType; // 요청 타입

    ArrayList<EntityModel> aryEntities; // 아이템을 관리하는 arraylist
    WalletPayAdapter payAdapter; // recyclerview's adapter
    ImageLoader imageLoader;
    /**
     * -1 means no payment is pending; while it holds a row index, further accept taps are ignored.
     */
    private int mSelectedIndex = -1;
    /**
     * The page of the last invoice request, kept so that a token refresh can resend the same page.
     */
    private int mPage;
    /**
     * The row being rejected; only one is tracked, so a second reject before the reply overwrites
     * it.
     */
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_pay);

        setLightStatusBar();

        aryEntities = new ArrayList<>();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        img_user = findViewById(R.id.img_user);
        txt_userEmo = findViewById(R.id.txt_userEmo);
        txt_username = findViewById(R.id.txt_username);
        txt_pib = findViewById(R.id.txt_pib);
        txt_prb = findViewById(R.id.txt_prb);
        txt_pgb = findViewById(R.id.txt_pgb);
        recyclerview = findViewById(R.id.recyclerview);
        linear_invisible = findViewById(R.id.linear_invisible);
        linear_empty = findViewById(R.id.linear_empty);

        imageLoader = ImageLoader.getInstance();

        // When displaying profile information of login users, extract the image url related to the information and display it
        String profile_image = Utility.getReadPref(this).getStringValue("avatar");
        String profile_name = Utility.getReadPref(this).getStringValue("username");
        // The stored avatar is compared with the text "null"; in that case initials on a coloured
        // background are shown instead.
        if (!profile_image.equals("null")) {
            ImageLoader.getInstance().displayImage(profile_image, img_user);
            txt_userEmo.setVisibility(View.GONE);
        } else {
            // The colour is picked by name length, capped at 14, e.g. "alice" uses entry 5 and all
            // names of 14 or more characters share entry 14.
            int index = Math.min(profile_name.length(), 14);
            img_user.setBackgroundColor(getColor(Globals.g_aryColors[index]));
            txt_userEmo.setText(Utility.getUserEmoName(profile_name));
        }

        txt_username.setText(profile_name);
        // The empty view shows until the first invoice page has rows.
        recyclerview.setVisibility(View.INVISIBLE);
        linear_empty.setVisibility(View.VISIBLE);

        // 현재 잔고정보를 요청한다
        getBalances();

        // recyclerview의 초기화를 진행한다
        payAdapter = new WalletPayAdapter(this, aryEntities, imageLoader);
        // The adapter is made after the balance request is sent; parsingInvoiceInfo checks
        // payAdapter for null before notifying it.
        payAdapter.setClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setHasFixedSize(false);
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerview.setAdapter(payAdapter);
        // The scroll listener drives paging from page 2 onward; page 1 is requested after the
        // balances arrive.
        recyclerview.addOnScrollListener(new RecyclerViewListener((LinearLayoutManager) recyclerview.getLayoutManager()));
    }

    // 현재 잔고 요청
    private void getBalances() {
        if (!Utility.isOnNetwork(this))
            return;

        // Set before the token check, so a refresh reply in succeeded() knows to resend the
        // balance request.
        requestType = REQUEST_GET_BALANCES;

        if (Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getBalances(this, this, accessToken);
        } else
            Utility.requestRefreshToken(this, this);
    }

    // 영수증 정보 요청
    private void getInvoices(int page) {
        if (!Utility.isOnNetwork(this))
            return;

        // Page and type are stored before the token check, so a refresh reply can repeat this
        // exact request.
        mPage = page;
        requestType = REQUEST_GET_INVOICE;

        if (Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getInvoices(this, this, accessToken, String.valueOf(page));
        } else
            Utility.requestRefreshToken(this, this);
    }

    // 영수증 거절 요청
    private void postRejectInvoice(int position) {
        if (!Utility.isOnNetwork(this))
            return;

        // Stored for rejectListener, which removes this row once the reject succeeds.
        mPosition = position;

        if (Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            // The invoice id is sent as an int parsed from the stored string id.
            ServerRequest.getSharedServerRequest().postRejectInvoice(rejectListener, this, accessToken, Utils.tryParseInt0(aryEntities.get(position).entityId));
        } else
            Utility.requestRefreshToken(this, rejectListener);
    }

    /**
     * Replies to a reject, so that an invoice page still loading keeps its own reply in succeeded().
     * Without a live token the reply is the refreshed token, and the reject is sent again.
     */
    private final RequestListener rejectListener = new RequestListener() {
        @Override
        public void succeeded(JSONObject result) {
            if (Utility.isLifeToken(WalletPayActivity.this)) {
                // Rows are only appended at the end by paging, so mPosition still points at the
                // row chosen for rejection when the reply arrives.
                aryEntities.remove(mPosition);
                payAdapter.notifyItemRemoved(mPosition);
                // Removing the last row switches back to the empty view.
                if (aryEntities.isEmpty()) {
                    recyclerview.setVisibility(View.INVISIBLE);
                    linear_empty.setVisibility(View.VISIBLE);
                }
            } else {
                Utility.saveRefreshToken(WalletPayActivity.this, result);
                postRejectInvoice(mPosition);
            }
        }

        @Override
        public void succeedGetArray(JSONArray result) {
        }

        @Override
        public void failed(String error, int status) {
            // Rejects share the activity's error handling, including the PIN screen on an expired
            // token.
            WalletPayActivity.this.failed(error, status);
        }
    };

    // 현재 잔고정보 파싱
    private void parsingBalances(JSONArray objResult) {
        // A null or empty array leaves the shown balances unchanged.
        if (objResult == null)
            return;

        if (objResult.length() > 0) {
            // A symbol missing from the reply shows as 0; other symbols are ignored, and a
            // repeated symbol keeps its last value.
            String strPIB = "0";
            String strPRB = "0";
            String strPGB = "0";

            for (int i = 0; i < objResult.length(); i++) {
                try {
                    JSONObject obj = (JSONObject) objResult.get(i);
                    String symbol = obj.optString("symbol");

                    switch (symbol) {
                        case "PIB": strPIB = obj.optString("available"); break;
                        case "PRB": strPRB = obj.optString("available"); break;
                        case "PGB": strPGB = obj.optString("available"); break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            txt_pib.setText(Utility.getConvertedValue(strPIB, false));
            txt_prb.setText(Utility.getConvertedValue(strPRB, false));
            txt_pgb.setText(Utility.getConvertedValue(strPGB, false));
        }
    }

    // 영수증 정보 파싱
    private void parsingInvoiceInfo(JSONObject result) {
        if (result == null)
            return;

        // Size before appending, for the range insert: e.g. 10 rows plus 5 new gives
        // notifyItemRangeInserted(10, 5).
        int preCount = aryEntities.size();
        try {
            // A reply without "items" throws here; the catch leaves the list and views unchanged.
            JSONArray objItems = (JSONArray) result.get("items");
            if (objItems.length() > 0) {
                for (int i = 0; i < objItems.length(); i++) {
                    JSONObject objItem = (JSONObject) objItems.get(i);

                    EntityModel entity = new EntityModel();
                    entity.entityId = objItem.optString("id");
                    entity.description = objItem.optString("description");
                    entity.status = objItem.optString("status");
                    entity.createdAt = objItem.optString("created_at");
                    entity.type = objItem.optString("type");

                    // Sender, receiver and coin are optional, and those fields stay unset when the
                    // nested objects are absent.
                    JSONObject fromUser = objItem.optJSONObject("from_user");
                    if (fromUser != null)
                        entity.fromUser = ParseUtility.fromUserModel(fromUser, entity, imageLoader);

                    JSONObject toUser = objItem.optJSONObject("to_user");
                    if (toUser != null)
                        entity.toUser = ParseUtility.toUserModel(toUser, entity, imageLoader);

                    JSONObject coin = objItem.optJSONObject("coin");
                    if (coin != null)
                        entity.coin = coin.optString("symbol");

                    // The value is kept as sent, e.g. 2.5 is stored as "2.5", and "0" when it is
                    // missing.
                    entity.value = objItem.optString("value", "0");

                    aryEntities.add(entity);
                }
            }

            // Visibility depends on the whole list, not the page, so an empty later page keeps
            // earlier rows shown.
            if (aryEntities.size() > 0) {
                recyclerview.setVisibility(View.VISIBLE);
                linear_empty.setVisibility(View.INVISIBLE);
            } else {
                recyclerview.setVisibility(View.INVISIBLE);
                linear_empty.setVisibility(View.VISIBLE);
            }

            if (payAdapter != null) {
                payAdapter.notifyItemRangeInserted(preCount, aryEntities.size() - preCount);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Constants.isClickedBottomMenu)
            linear_invisible.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utility.dismissKeyboard(this);
        // Cleared first so that the paid dialog shows once for each change.
        if (Constants.g_isChanged) {
            Constants.g_isChanged = false;

            AlertVerticalDialog dialog = new AlertVerticalDialog(this, null, getString(R.string.paid_successfully), null, getString(R.string.ok), R.color.colorMain, R.color.colorMain) {
                @Override
                public void onClickButton(int position) {
                    // The index is checked against the current list before removal, and
                    // mSelectedIndex is reset only after a row is removed.
                    if (aryEntities != null && mSelectedIndex >= 0 && aryEntities.size() > mSelectedIndex) {
                        aryEntities.remove(mSelectedIndex);
                        if (aryEntities.size() > 0) {
                            recyclerview.setVisibility(View.VISIBLE);
                            linear_empty.setVisibility(View.INVISIBLE);
                        } else {
                            recyclerview.setVisibility(View.INVISIBLE);
                            linear_empty.setVisibility(View.VISIBLE);
                        }
                        // The adapter is notified after the removal, with the same index, so the
                        // list and the view stay in step.
                        payAdapter.notifyItemRemoved(mSelectedIndex);
                        mSelectedIndex = -1;
                    }
                    dismiss();
                }
            };
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.show();
            dialog.setCancelable(false);
        } else {
            // Coming back without a payment clears the pending row, so accept taps work again.
            mSelectedIndex = -1;
            if (Utility.isLifeToken(this)) {
                Constants.isClickedBottomMenu = true;
                linear_invisible.setVisibility(View.GONE);
            } else {
                Constants.isClickedBottomMenu = false;
                Intent intent = new Intent(this, WalletPinCodeRegisterActivity.class);
                intent.putExtra("is_expired", true);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Constants.isClickedBottomMenu = false;
        Utility.dismissKeyboard(this);
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View v) {
        if (v == img_back) {
            Constants.isClickedBottomMenu = false;
            Utility.dismissKeyboard(this);
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
    }

    @Override
    public void succeeded(JSONObject result) {
        // With a live token an object reply is an invoice page; balances arrive as an array, so
        // the balance case is not needed here.
        if (Utility.isLifeToken(this)) {
            switch (requestType) {
                case REQUEST_GET_INVOICE: parsingInvoiceInfo(result); break;
            }
        } else {
            // Otherwise the reply is a refreshed token: it is saved, then the request named by
            // requestType is resent.
            Utility.saveRefreshToken(this, result);
            switch (requestType) {
                case REQUEST_GET_BALANCES: getBalances(); break;
                case REQUEST_GET_INVOICE: getInvoices(mPage); break;
            }
        }
    }

    @Override
    public void succeedGetArray(JSONArray result) {
        // Each balance reply also starts the invoice list at page 1, appending to whatever is
        // already in aryEntities.
        parsingBalances(result);
        getInvoices(1);
    }

    @Override
    public void failed(String error, int status) {
        Utility.dismissKeyboard(this);
        // The error is shown first; an expired token then also opens the PIN screen.
        Utility.parseError(this, error);

        if (!Utility.isLifeToken(this)) {
            Constants.isClickedBottomMenu = false;
            Intent intent = new Intent(this, WalletPinCodeRegisterActivity.class);
            intent.putExtra("is_expired", true);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void onClickRequestAccept(int position) {
        // Only one payment can be pending; taps are ignored until onResume or the paid dialog
        // clears mSelectedIndex.
        if (mSelectedIndex != -1) return;

        Constants.isClickedBottomMenu = false;
        // g_isChanged is cleared before the PIN screen opens, so the paid dialog in onResume only
        // follows a change made after this tap.
        Constants.g_isChanged = false;
        mSelectedIndex = position;

        Intent intent = new Intent(this, WalletPinCodeRegisterActivity.class);
        // The action string is "request_wallet_accept_invoice," followed by the invoice id, e.g.
        // "request_wallet_accept_invoice,42".
        intent.putExtra("type_action", "request_wallet_accept_invoice," + aryEntities.get(position).entityId);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onClickRequestCancel(int position) {
        // The reject is sent at once, without any confirmation step.
        postRejectInvoice(position);
    }

    private class RecyclerViewListener extends EndlessRecyclerViewScrollListener {

        public RecyclerViewListener(LinearLayoutManager layoutManager) {
            super(layoutManager);
        }

        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            // Asks for the page after the one the base listener reports, since page 1 comes from
            // succeedGetArray.
            getInvoices(page + 1);
        }

        /**
         * The scroll direction hooks are required by the base class and do nothing here.
         */
        @Override
        public void onScrolledUp() {

        }

        @Override
        public void onScrolledDown() {

        }
    }
}
