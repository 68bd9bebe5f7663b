/*
 * Runs a mobile top-up form: it collects a 10-digit number, an operator and an amount, then sends
 * a recharge request. When the number field reaches 10 characters, an operator lookup starts. Its
 * reply fills the operator label, operatorValue and planList, which the recharge and plan-browse
 * steps then read. The operator and amount can also come back from OperatorListActivity and
 * BrowsePlansActivity through onActivityResult. The static ResponseHandler receives both server
 * replies. On any fully successful reply it saves the verify flag and auth token, then updates the
 * fragment according to the request code.
 */
package com.zenvovik.android.ui;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvovik.android.R;
import com.zenvovik.android.network.Controller;
import com.zenvovik.android.network.Response;
import com.zenvovik.android.util.PrefHelper;
import com.zenvovik.android.util.RechargePlanVO;

import java.util.ArrayList;

public class FragmentRecharge extends Fragment implements View.OnClickListener, TextWatcher {
    /**
     * Request codes for startActivityForResult; onActivityResult tells the two returning screens
     * apart by these values.
     */
    private static final int RC_OPERATOR = 1, RC_PLANS = 2;
    EditText mobile, amount;
    RadioButton prepaid;
    TextView operator;
    /**
     * Operator id string, later parsed as an int for the recharge call. It stays null until a
     * lookup reply or the operator picker sets it, and the recharge button refuses to send while
     * it is null.
     */
    String operatorValue;
    /**
     * Plans from the last operator lookup, passed on to BrowsePlansActivity. This is still null if
     * no lookup has succeeded yet.
     */
    ArrayList<RechargePlanVO> planList;
    /**
     * Shown only for a recharge request; the handler dismisses it when the GET_RECHARGE reply
     * arrives.
     */
    ProgressDialog progress;
    /**
     * A single handler is shared by every Controller call this fragment makes, and it holds a
     * reference back to the fragment.
     */
    private final ResponseHandler handler = new ResponseHandler(this);

    public static FragmentRecharge newInstance() {
        FragmentRecharge f = new FragmentRecharge();
        f.setHasOptionsMenu(true);
        return f;
    }

    public FragmentRecharge() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_recharge, null);
        mobile = (EditText) v.findViewById(R.id.edt_mobile);
        // The fragment is its own TextWatcher; of the three callbacks, only afterTextChanged does
        // any work.
        mobile.addTextChangedListener(this);
        amount = (EditText) v.findViewById(R.id.edt_amount);
        prepaid = (RadioButton) v.findViewById(R.id.rb_prepaid);
        operator = (TextView) v.findViewById(R.id.tv_operator);
        operator.setOnClickListener(this);
        v.findViewById(R.id.btn_plans).setOnClickListener(this);
        v.findViewById(R.id.btn_recharge).setOnClickListener(this);
        return v;
    }

    // 1 prepaid, 2 postpaid
    final int prePost() {
        return prepaid.isChecked() ? 1 : 2;
    }

    // A full number: ask the server for its operator and top-up plans (GET_OP_FROM_NUM)
    @Override
    public void afterTextChanged(Editable s) {
        // The untrimmed length is tested, so spaces count. The lookup fires every time an edit
        // leaves exactly 10 characters, for example when deleting an 11th digit. prePost() is read
        // now, so flipping the radio button afterwards does not repeat the lookup.
        if (s.length() == 10)
            new Controller().getOpFromNum(handler, s.toString(), prePost(), BrowsePlansFragment.FRAGMENT_TOPUP);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onClick(View v) {
        // Both fields are read and trimmed on every click, even for the operator button, which
        // uses neither.
        String number = mobile.getText().toString().trim();
        String amt = amount.getText().toString().trim();
        switch (v.getId()) {
            case R.id.tv_operator:
                // "which" tells the operator list whether to show prepaid (1) or postpaid (2)
                // operators.
                startActivityForResult(new Intent(getActivity(), OperatorListActivity.class).putExtra("which", prePost()),
                        RC_OPERATOR);
                break;
            case R.id.btn_plans:
                // The plan screen needs a number, but planList may still be null if no lookup has
                // completed.
                if (number.length() != 10) {
                    toast("Please enter a valid 10 digit mobile number");
                    break;
                }
                Intent intent = new Intent(getActivity(), BrowsePlansActivity.class);
                intent.putExtra("mobile", number);
                intent.putExtra("pre_post", prePost());
                intent.putParcelableArrayListExtra("plan_list", planList);
                startActivityForResult(intent, RC_PLANS);
                break;
            case R.id.btn_recharge:
                // Checks run in order and only the first failure is shown. For example, an empty
                // number with no operator toasts only the number message.
                if (number.length() != 10)
                    toast("Please enter a valid 10 digit mobile number");
                else if (operatorValue == null)
                    toast("Please select your operator");
                else if (TextUtils.isEmpty(amt))
                    toast("Please enter the recharge amount");
                else {
                    // The dialog goes up before the request, so the GET_RECHARGE branch of the
                    // handler can dismiss it.
                    progress = ProgressDialog.show(getActivity(), null, "Please wait...");
                    new Controller().getRecharge(handler, Integer.parseInt(operatorValue), number, amt);
                }
                break;
            default:
                break;
        }
    }

    final void toast(String text) {
        // Uses the application context rather than getActivity(), so the handler can call this
        // without depending on the fragment's activity.
        Toast.makeText(MainApplication.applicationContext, text, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick changes nothing, and data is only read once RESULT_OK is
        // known.
        if (resultCode != Activity.RESULT_OK)
            return;
        if (requestCode == RC_OPERATOR) {
            // "key" is the label shown to the user; "value" is the id kept for the recharge
            // request.
            operator.setText(data.getStringExtra("key"));
            operatorValue = data.getStringExtra("value");
        } else if (requestCode == RC_PLANS)
            amount.setText(data.getStringExtra("price"));
    }

    /**
     * Static nested class with an explicit fragment reference. The no-argument Handler constructor
     * binds it to the looper of the thread that builds the fragment.
     */
    static class ResponseHandler extends Handler {
        final FragmentRecharge fragment;

        ResponseHandler(FragmentRecharge fragment) {
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Response response = (Response) msg.obj;
            // Preferences are touched only when both the HTTP status and the server status equal
            // 200, whichever request this reply belongs to.
            if (200 == response.httpStatus && 200 == response.status) {
                PrefHelper helper = new PrefHelper(MainApplication.applicationContext);
                helper.setBoolean("isverify", response.verifystatus);
                // A token that is empty or the literal "false" is ignored, so the previously
                // stored token stays.
                if (!TextUtils.isEmpty(response.authtoken) && !response.authtoken.equalsIgnoreCase("false"))
                    helper.setString("authtoken", response.authtoken);
            }
            switch (msg.what) {
                case GET_OP_FROM_NUM:
                    // An empty operator_key leaves the earlier operator, operatorValue and
                    // planList untouched.
                    if (!TextUtils.isEmpty(response.operator_key)) {
                        fragment.operator.setText(response.operator_key);
                        fragment.operatorValue = response.operator_value;
                        fragment.planList = response.planList;
                    }
                    break;
                case GET_RECHARGE:
                    // The null check is needed because the dialog exists only after a recharge
                    // click.
                    if (fragment.progress != null)
                        fragment.progress.dismiss();
                    // Failures are reported in priority order: the client error, then the HTTP
                    // status, then the server status. For example, httpStatus 500 with message
                    // "Server Error" toasts "500: Server Error".
                    if (!TextUtils.isEmpty(response.errorMessage))
                        fragment.toast(response.errorMessage);
                    else if (200 != response.httpStatus)
                        fragment.toast(response.httpStatus + ": " + response.httpMessage);
                    else if (200 != response.status)
                        fragment.toast(TextUtils.isEmpty(response.message) ? "Recharge failed. Please try again." : response.message);
                    else {
                        ((BaseActivity) fragment.getActivity()).getBalance();
                        // Only the amount is cleared; the number and operator stay filled for
                        // another top-up.
                        fragment.amount.setText("");
                        // Shows the server's success message on a separate result screen titled
                        // "Recharge".
                        fragment.startActivity(new Intent(fragment.getActivity(), CreditRateActivity.class)
                                .putExtra("title", "Recharge").putExtra("message", response.message));
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
