/*
 * onCreate reads the document id, hides every action button and requests the detail. Each action
 * button, and the colleague picker used for a turn-over, ends in operate, which adds the operation
 * name (and for a turn the target user) and posts it. Both paths go through send, which adds the
 * document id and, on success, redraws the whole screen from the returned Detail, so the buttons
 * follow the latest operateStatus. Only an action's success sets RESULT_OK, which makes the list
 * screen reload.
 */
package com.elvania.crm.activity.approval;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.constant.ApprovalConstant.OperateStatusEnum;
import com.elvania.crm.data.model.approval.AgenterBean;
import com.elvania.crm.data.model.approval.ApprovalState;
import com.elvania.crm.data.model.approval.ApproverBean;
import com.elvania.crm.data.model.approval.AprovalDocumentBean;
import com.elvania.crm.data.model.approval.AprvCcsBean;
import com.elvania.crm.data.model.approval.CombboxValue;
import com.elvania.crm.data.model.approval.FlowNode;
import com.elvania.crm.data.model.form.FormConstant;
import com.elvania.crm.data.model.form.FormItem;
import com.elvania.crm.data.model.form.FormTemplateItem;
import com.elvania.crm.listener.DislayNameAccessible;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.Utils;
import com.isales.saas.crm.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import retrofit.RetrofitError;

/**
 * One approval document (extra "intent_param_document_id"): its form, flow, handlers and copied
 * users, and the action buttons that its operateStatus allows the user. Each action goes to the
 * server, which answers with the document as it then stands.
 */
public class ApprovalDetailActivity extends CommonActivity {

    /**
     * Request code of the colleague picker; onActivityResult acts only on this code.
     */
    private static final int REQUEST_TURN = 3;

    /**
     * Separator views paired with the buttons and hidden or shown along with them; the confirm
     * button has none.
     */
    View linePass, lineTurn, lineBackSpace, lineReject, lineModify, lineHandling, lineHandled;
    TextView btnPass, btnTurn, btnBackSpace, btnReject, btnModify, btnHandling, btnHandled, btnConfirm;
    private Unbinder unbinder;
    /**
     * Defaults to 0 when the extra is missing; every request sends it as "id".
     */
    private long documentId;
    private TextView name;
    private TextView state;
    private LinearLayout form;
    private LinearLayout flow;

    /** The server's reply for a document. */
    static class Detail {
        AprovalDocumentBean document;
        /**
         * Template fields and filled form items; show renders whichever lists are present, the
         * first by showValue and the second by value.
         */
        List<FormTemplateItem> items;
        List<FormItem> formItems;
        ApprovalState flow;
        List<AgenterBean> agenters;
        List<AprvCcsBean> ccs;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.approval_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unbinder = ButterKnife.bind(this);
        documentId = getIntent().getLongExtra("intent_param_document_id", 0);
        getTopbarTitle().setText(R.string.approval_detail);
        setTvLeft(R.string.back, 0);
        // A null list hides every button until the first detail arrives.
        showButtons(null);
        // No operation is passed, so this first load neither shows a toast nor sets RESULT_OK; the
        // map is new because send writes the id into it.
        send(R.string.action_approval_detail, new HashMap<String, String>(), null);
    }

    @Override
    protected void findView() {
        super.findView();
        name = (TextView) findViewById(R.id.approval_detail_name);
        state = (TextView) findViewById(R.id.approval_detail_state);
        form = (LinearLayout) findViewById(R.id.approval_detail_form);
        flow = (LinearLayout) findViewById(R.id.approval_detail_flow);
    }

    @Override
    protected void onDestroy() {
        unbinder.unbind();
        super.onDestroy();
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    void onClickPass() {
        operate(OperateStatusEnum.PASS, null);
    }

    /** Turning the document over asks for the colleague first. */
    void onClickTurn() {
        startActivityForResult(new Intent(this, ChooseCharacterActivity.class), REQUEST_TURN);
    }

    void onClickBackSpace() {
        operate(OperateStatusEnum.BACKSPACE, null);
    }

    void onClickReject() {
        operate(OperateStatusEnum.REJECT, null);
    }

    void onClickModify() {
        operate(OperateStatusEnum.MODIFY, null);
    }

    void onClickHandling() {
        operate(OperateStatusEnum.HANDLING, null);
    }

    void onClickHandled() {
        operate(OperateStatusEnum.HANDLED, null);
    }

    void onClickConfirm() {
        operate(OperateStatusEnum.CONFIRM, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a picker that returned RESULT_OK with data, whose "user" extra holds the
        // chosen colleague.
        if (requestCode == REQUEST_TURN && resultCode == RESULT_OK && data != null) {
            ApproverBean user = (ApproverBean) data.getSerializableExtra("user");
            // The chosen colleague's user id becomes "toUserId" of the turn-over.
            operate(OperateStatusEnum.TURN, user.getUserId());
        }
    }

    private void operate(OperateStatusEnum operate, Long toUserId) {
        Map<String, String> params = new HashMap<String, String>();
        // The enum name is sent, so a pass sends operate=PASS.
        params.put("operate", operate.name());
        // Only a turn-over passes a user id; the other operations send just the operation and the
        // id.
        if (toUserId != null) {
            params.put("toUserId", String.valueOf(toUserId));
        }
        send(R.string.action_approval_operate, params, operate);
    }

    private void send(int action, Map<String, String> params, final OperateStatusEnum operate) {
        // The id is added here, so callers never put it in their maps.
        params.put("id", String.valueOf(documentId));
        HttpRequestProxy.getInstance().request(Detail.class, action, params, new SubRequestCallback<Detail>() {
            @Override
            public void success(Detail detail) {
                show(detail);
                // A non-null operation means an action succeeded: the opener is told to reload and
                // the action's description is toasted.
                if (operate != null) {
                    setResult(RESULT_OK);
                    Utils.showToast(operate.getDescription());
                }
            }

            @Override
            public void responseError(int resultCode, String errorMessage) {
                Utils.showToast(errorMessage);
            }

            @Override
            public void serverFailure(RetrofitError error) {
                Utils.showToast(R.string.network_error);
            }
        }, true);
    }

    private void show(Detail detail) {
        AprovalDocumentBean document = detail.document;
        name.setText(document.getName() + "  " + document.getCode());
        state.setText(document.getDisplayName() + "  " + document.getStateDes());
        // Both containers are emptied before being rebuilt, so repeated replies don't stack lines.
        form.removeAllViews();
        if (detail.items != null) {
            for (FormTemplateItem item : detail.items) {
                // Each field becomes one "label：text" line with a full-width colon, such as
                // "Amount：100".
                addLine(form, item.getLabel() + "：" + text(item.getFieldType(), item.getShowValue(), item.getValues()));
            }
        }
        if (detail.formItems != null) {
            for (FormItem item : detail.formItems) {
                addLine(form, item.getLabel() + "：" + text(item.getFieldType(), item.getValue(), item.getValues()));
            }
        }
        // The flow container also receives the approver, handler and copied-user lines added
        // below.
        flow.removeAllViews();
        if (detail.flow != null) {
            addLine(flow, detail.flow.getProcessName());
            if (detail.flow.getItems() != null) {
                for (FlowNode node : detail.flow.getItems()) {
                    addLine(flow, node.getNodeName() + "  " + node.getUserName() + "  "
                            + (node.getOperate() == null ? getString(R.string.approval_pending) : operateName(node.getOperate()) + "  " + node.getTime()));
                }
            }
        }
        // Approvers come from the document, handlers and copied users from the detail; each empty
        // group is skipped.
        addPeople(R.string.approval_approvers, document.getApprovers());
        addPeople(R.string.approval_agenters, detail.agenters);
        addPeople(R.string.approval_ccs, detail.ccs);
        // Buttons are set last, from the document's operateStatus in this reply.
        showButtons(document.getOperateStatus());
    }

    /** A flow step's operation by its name; the application's own step (SUBMIT) reads 提交. */
    private String operateName(String operate) {
        // A step's operation is matched against the enum names to show its description.
        for (OperateStatusEnum status : OperateStatusEnum.values()) {
            if (status.name().equals(operate)) {
                return status.getDescription();
            }
        }
        // A value that matches no enum name and is not SUBMIT is shown as received.
        return "SUBMIT".equals(operate) ? getString(R.string.approval_submit) : operate;
    }

    /** A choice field shows its option's text, any other field its value. */
    private static String text(int fieldType, String value, List<CombboxValue> values) {
        // Only a combo-box field with options is translated; options whose value is null are
        // skipped.
        if (fieldType == FormConstant.FormFieldTypeEnum.combbox.getValue() && values != null) {
            for (CombboxValue v : values) {
                if (v.getValue() != null && v.getValue().equals(value)) {
                    return v.getText();
                }
            }
        }
        // With no matching option, or any other field type, the raw value is shown, and null
        // becomes "".
        return value == null ? "" : value;
    }

    private void addPeople(int label, List<? extends DislayNameAccessible> people) {
        if (people == null || people.isEmpty()) {
            return;
        }
        // The label is followed by each display name after a space, such as label, then " A B".
        StringBuilder names = new StringBuilder(getString(label));
        for (DislayNameAccessible p : people) {
            names.append(' ').append(p.getDisplayName());
        }
        addLine(flow, names.toString());
    }

    private void addLine(LinearLayout parent, String text) {
        TextView line = new TextView(this);
        line.setText(text);
        parent.addView(line);
    }

    private void showButtons(List<OperateStatusEnum> allowed) {
        show(allowed, OperateStatusEnum.PASS, btnPass, linePass);
        show(allowed, OperateStatusEnum.TURN, btnTurn, lineTurn);
        show(allowed, OperateStatusEnum.BACKSPACE, btnBackSpace, lineBackSpace);
        show(allowed, OperateStatusEnum.REJECT, btnReject, lineReject);
        show(allowed, OperateStatusEnum.MODIFY, btnModify, lineModify);
        show(allowed, OperateStatusEnum.HANDLING, btnHandling, lineHandling);
        show(allowed, OperateStatusEnum.HANDLED, btnHandled, lineHandled);
        show(allowed, OperateStatusEnum.CONFIRM, btnConfirm, null);
    }

    private static void show(List<OperateStatusEnum> allowed, OperateStatusEnum operate, View button, View line) {
        // An operation's button and separator are shown only if the allowed list contains it, so a
        // null list hides them all.
        int visibility = allowed != null && allowed.contains(operate) ? View.VISIBLE : View.GONE;
        button.setVisibility(visibility);
        if (line != null) {
            line.setVisibility(visibility);
        }
    }
}
