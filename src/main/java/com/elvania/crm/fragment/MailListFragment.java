/*
 * Shows the mails of one folder, one tag, or one customer's or contact's mails as a
 * pull-to-refresh list, with a right-hand drawer listing folders and their unread counts.
 * onActivityCreated reads the list from the local database, or asks the server when the folder
 * carries a preference refresh flag or a customer or contact is shown. Server pages are merged
 * into mMailItems, written to the local DAOs and pushed to the adapter through showData. Rows
 * picked into selectedItems switch on the bottom action bar, and delete, move, read and flag
 * actions send the joined ids to MessageService in AsyncTasks before updating the local tables and
 * the adapter. Local broadcasts switch the folder or refresh after a preview screen deletes a
 * mail, and onStop cancels the pending receipt requests and every task.
 */
package com.elvania.crm.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;
import com.netease.notification.CustomNotification;
import com.elvania.crm.activity.mail.MailPreviewActivity;
import com.elvania.crm.activity.mail.MailSendActivity;
import com.elvania.crm.activity.mail.MoveMailActivity;
import com.elvania.crm.adapter.DialogItemIntAdapter;
import com.elvania.crm.adapter.mail.MailListAdapter;
import com.elvania.crm.adapter.mail.MailSlidingAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.constant.MailConstant;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.mail.EmailMsg;
import com.elvania.crm.data.model.mail.MailBox;
import com.elvania.crm.data.model.mail.MailItem;
import com.elvania.crm.data.model.mail.MailPreview;
import com.elvania.crm.data.model.mail.MailSlidingInfo;
import com.elvania.crm.data.model.mail.MailUnreadAndFoldersInfo;
import com.elvania.crm.data.model.mail.MailUnreadCount;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.service.MessageService;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;
import com.elvania.crm.storage.dao.mail.MailBoxsDaoImpl;
import com.elvania.crm.storage.dao.mail.MailItemDaoImpl;
import com.elvania.crm.storage.dao.mail.MailPreviewDaoImpl;
import com.elvania.crm.storage.dao.mail.MailUnreadCountDaoImpl;
import com.elvania.crm.task.FunctionUpgradeTask;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.ListUtil;
import com.elvania.crm.util.NotificationUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.widget.XCommonBottom;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.customer.ListDialog;
import com.elvania.crm.widget.customer.XClearEditText;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshExpandableListView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

/**
 * 邮件列表（带抽屉菜单）
 */
public class MailListFragment extends CommonFragment implements PullToRefreshBase.OnRefreshListener2<ListView>,
        View.OnClickListener, SwipeLayoutAdapter.ItemClickListener<MailItem>, XCommonBottom.OnModuleUserListener,
        ExpandableListView.OnGroupClickListener {
    /**
     * Folder or tag id the list is showing, starting at the inbox; it becomes a tag id when isTags
     * is true. The ACTION_SWITCH_BOX broadcast replaces it and sets currentFolderId to the same
     * value, so the two stay equal. It chooses the server action, the request parameters and which
     * bottom buttons appear.
     */
    Long folderId = MailConstant.MailFolder.INBOX.getValue();
    /**
     * 客户和联系人详情跳转带过来的模块名称module
     */
    String module;
    /**
     * 客户和联系人详情跳转带过来的id
     */
    String itemId;

    /**
     * Bare title text; setTitle adds the unread count to it, and a folder switch replaces it with
     * the name sent in the broadcast.
     */
    private String folderName = "收件箱";
    private XCommonBottom bottomBar;
    private DrawerLayout drawerLayout;
    private LinearLayout rightMenu;
    private Button btnCancel;
    private LinearLayout rlSearch;
    private LinearLayout customSearch;
    private View headerView;
    private View searchView;
    private View maskLayerView;
    private XClearEditText xSearch;

    Logger logger = LoggerFactory.getLogger(MailListFragment.class);
    MailListAdapter mAdapter;
    MailItemDaoImpl mMailItemDao;
    MailUnreadCountDaoImpl unreadCountDao;
    MailPreviewDaoImpl mailPreviewDao;
    MailBoxsDaoImpl mailBoxsDao;

    /**
     * Last search text typed, or null once the box is empty, so an empty box is never used as a
     * filter.
     */
    String keyString;
    PullToRefreshListView mList;
    /**
     * The full list of loaded mails in the current context. Search filters a copy of it, load-more
     * appends to it, and local reads replace its contents.
     */
    List<MailItem> mMailItems = new ArrayList<>();
    // 删除
    private View btnDelete;
    // 列表的更多
    private View btnMore;
    // 批量移动
    private View btnMoveto;
    // 写邮件
    private View btnWrite;
    private View btnCheck;
    private View btnUnCheck;
    /**
     * Passed to every local read and delete so that contact mails and folder mails are kept apart;
     * a folder switch always sets it back to false.
     */
    boolean isContactMail;
    /**
     * True when folderId holds a tag id; the request then sends currentTagId, and saved mails are
     * stamped with a tag id instead of folder flags.
     */
    boolean isTags;
    /**
     * Owner whose mailbox is shown: it is sent as CONSTANT_OWNERID, stamped on every saved row,
     * and replaced by onModuleUser when another employee is picked.
     */
    Long employeeId;
    private View mailCenterBottomCommon;
    private View mailCenterBottomAction;
    /**
     * Mails picked in selection mode, or the single mail set by addItem. Batch actions join these
     * into an id string, and it becomes empty again whenever the list is replaced.
     */
    List<MailItem> selectedItems = new ArrayList<>();
    // 记录刷新的页码
    int currentPage = 1;
    /**
     * Page count from the last server reply. Load-more asks for currentPage + 1, a refresh asks
     * for page 1, and each reply overwrites both values.
     */
    private int totalPage;
    // 记录当前所在的文件夹
    long currentFolderId = MailConstant.MailFolder.INBOX.getValue();
    /**
     * Ids of the nine drawer groups in display order. typeList, typeNameList and typeImgList are
     * parallel arrays indexed by group position, and groups 7 and 8 are the two that hold child
     * lists.
     */
    private final int TYPE_INBOX = 1000;
    private final int TYPE_FLAG = 1001;
    private final int TYPE_SENT_BOX = 1002;
    private final int TYPE_OUTBOX = 1003;
    private final int TYPE_SENT = 1004;
    private final int TYPE_DEL = 1005;
    private final int TYPE_DUSTBIN = 1006;
    private final int TYPE_OTHER_FILE = 1007;
    private final int TYPE_LABEL = 1008;
    /* 侧滑菜单的邮箱列表 */
    PullToRefreshExpandableListView expandableListView;
    /**
     * Position i here, in typeNameList and in typeImgList describes the same drawer group, so all
     * three arrays must keep the same order and length.
     */
    private int[] typeList = new int[] { TYPE_INBOX, TYPE_FLAG, TYPE_SENT_BOX, TYPE_OUTBOX, TYPE_SENT, TYPE_DEL,
            TYPE_DUSTBIN, TYPE_OTHER_FILE, TYPE_LABEL };
    private String[] typeNameList = new String[] { "收件箱", "红旗", "草稿箱", "待发送", "已发送", "已删除", "垃圾箱", "其他文件", "标签" };
    private int[] typeImgList = { R.mipmap.img_mail_sliding_inbox, R.mipmap.img_mail_sliding_flag,
            R.mipmap.img_mail_sliding_sentbox, R.mipmap.img_mail_sliding_outbox, R.mipmap.img_mail_sliding_sent,
            R.mipmap.img_mail_sliding_del, R.mipmap.img_mail_sliding_dustbin, R.mipmap.img_mail_sliding_other_file,
            R.mipmap.img_mail_sliding_label };
    /**
     * Drawer adapter, created in setRightMenu only for the user's own mailbox; while a customer or
     * contact is shown it stays null.
     */
    MailSlidingAdapter mailSlidingAdapter;
    /**
     * Nine drawer groups, rebuilt on each drawer load; groups 7 and 8 receive the saved box and
     * tag lists as children.
     */
    List<MailSlidingInfo> mailSlidingInfoList = new ArrayList<>();
    /**
     * Each AsyncTask field holds at most one running task of its kind: starting a new one cancels
     * the previous one, and onStop cancels them all.
     */
    AsyncTask<Void, Void, Void> batchMoveTask;
    AsyncTask<Void, Void, ?> deleteEmailsTask;
    AsyncTask<Void, Void, Integer> updateFlagTask;
    AsyncTask<Void, Void, EmailMsg> markReadTagTask;
    private Long currentEmailId;//当前进入预览的邮件id
    AsyncTask<Void, Void, List<MailItem>> localDataTask;
    /**
     * Pending list request; loadRemoteData cancels it before sending a new one, so a late page
     * from an older request is not merged.
     */
    RequestResult remoteDataRequestResult;
    private RequestResult<String> noSendReceiptRequestResult;
    private RequestResult<String> sendReceiptRequestResult;
    private PrefercesService preferces;
    AsyncTask<Void, Void, MailUnreadAndFoldersInfo> remoteRightDataTask;
    /**
     * Unread count that setTitle appends to the title; the title shows no count while it is zero.
     */
    int unReadCount;
    /**
     * Last option dialog shown; the item click listener checks it for null and dismisses it before
     * acting.
     */
    ListDialog mDialog;
    /**
     * String resource ids of the options now shown. The click listener reads the id at the clicked
     * position, so the list must not change while the dialog is open.
     */
    List<Integer> mDialogItems = new ArrayList<>();
    /**
     * Ids of the seven system folders, passed to MessageService when the drawer data is loaded.
     */
    long[] mailFolder = new long[] { MailConstant.MailFolder.INBOX.getValue(),
            MailConstant.MailFolder.REDFLAG.getValue(), MailConstant.MailFolder.DRAFTS.getValue(),
            MailConstant.MailFolder.OUTBOX.getValue(), MailConstant.MailFolder.SENTBOX.getValue(),
            MailConstant.MailFolder.DELBOX.getValue(), MailConstant.MailFolder.SPAMBOX.getValue() };

    public XCommonBottom getBottomBar() {
        return bottomBar;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    /**
     * Sets title.  设置邮件标题是否带数字（未读邮件的个数）
     */
    final void setTitle() {
        // Example: folderName "收件箱" with unReadCount 3 gives "收件箱(3)"; with a count of zero or
        // less the bare name is shown.
        String titleName = folderName;
        if(unReadCount > 0){
            titleName = folderName.concat("(").concat(String.valueOf(unReadCount)).concat(")");
        }
        getTopbarTitle().setText(titleName);
    }

    /**
     * Description 将该邮件设为唯一的选中项
     */
    public void addItem(MailItem mailItem) {
        // Clearing first makes getSelectedDataIds yield exactly this one mail's id, which is what
        // the single-mail actions such as reply and forward parse.
        selectedItems.clear();
        selectedItems.add(mailItem);
    }

    /**
     * Sets data.显示邮件列表数据
     */
    private void showData(List<MailItem> mMailItems, boolean isSearchResult, String searchStr) {
        // Remote callbacks and tasks can finish after the fragment is detached; returning here
        // avoids touching views that are no longer attached.
        if (getActivity() == null) {
            return;
        }
        // The adapter is created once, bound to the given list, and later calls swap its items and
        // search flags in place. Search results and the full list therefore share one adapter.
        if (mAdapter == null) {
            mAdapter = new MailListAdapter(this, mMailItems, this, isSearchResult, searchStr);
            mAdapter.setCurrentFolderId(currentFolderId);
            mList.setAdapter(mAdapter);
        } else {
            mAdapter.setItems(mMailItems);
            mAdapter.setCurrentFolderId(currentFolderId);
            mAdapter.setIsSeachResult(isSearchResult);
            mAdapter.setSearchStr(searchStr);
            mAdapter.notifyDataSetChanged();
        }
        mList.showEmpty(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Setup order matters here: employeeId and the DAOs from getDiffBox must exist before
        // either load runs, because both loaders read them.
        super.onActivityCreated(savedInstanceState);
        // 设置窗口的像素格式
        getActivity().getWindow().setFormat(PixelFormat.RGBA_8888);
        // 消除消息通知
        NotificationUtils.getInstance().cancleNotification(CustomNotification.Type.email.value);

        setTvLeft(0, R.mipmap.common_back);

        employeeId = DataUtils.getModuleEmpId(Common.ModuleName.MAIL);
        preferces = MainApplication.getInstance().getPreferces();
        getTopbarTitle().setText(folderName);
        // Besides setting the bottom buttons for the current folder, this fetches the DAOs that
        // loadLocalData and loadRemoteData use, so it must run before them.
        getDiffBox();

        // The preference key and its value are both the folder id as a string. If folderId were 5,
        // key "5" holding "5" forces a server load and is then cleared, so the next opening reads
        // the local cache. Customer and contact views always load from the server and leave the
        // flag alone.
        if ((null != folderId && String.valueOf(folderId).equals(preferces.get(String.valueOf(folderId))))
                || Common.Module.CUSTOMER.getName().equals(module) || Common.Module.CONTACT.getName().equals(module)) {
            // preference中标记了该文件夹需要刷新，或者从客户和联系人详情进入时，从服务器获取数据，反之从本地获取
            if (!Common.Module.CUSTOMER.getName().equals(module) && !Common.Module.CONTACT.getName().equals(module)) {
                // 清除刷新标记
                preferces.put(String.valueOf(folderId), null);
            }
            loadRemoteData(true);
        } else {
            loadLocalData();
        }

        // The drawer and its catalog icon belong to the user's own mailbox only; customer and
        // contact views hide the bottom bar.
        if (!Common.Module.CUSTOMER.getName().equals(module) && !Common.Module.CONTACT.getName().equals(module)) {
            setRightMenu();
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected List<String> getActionsLocal() {
        // The two local broadcasts handled in onBroadcastReceive. onGroupClick sends
        // ACTION_SWITCH_BOX itself, so a drawer choice takes the same path as a switch started
        // elsewhere.
        List<String> actions = new ArrayList<>();
        actions.add("com.elvania.crm.IM_ACTION_REFRESH_DATA");
        actions.add("com.elvania.crm.ACTION_SWITCH_BOX");
        return actions;
    }

    @Override
    protected void onBroadcastReceive(String action, Bundle data) {
        if ("com.elvania.crm.IM_ACTION_REFRESH_DATA".equals(action)) {
            // Operation 1 removes the last previewed mail from the list and preview tables;
            // operation 2 removes only its preview row, and only while drafts are shown. A missing
            // or other value does nothing.
            int operation = data.getInt("operation", 0);
            switch (operation) {
                // 删除邮件
                case 1:
                    try {
                        // currentEmailId is set by toMailPreviewActivity, so this acts on the mail
                        // that was last opened; the reload then shows the list without it.
                        mMailItemDao.deleteByDataId(currentEmailId);// 删除邮件列表本地数据
                        mailPreviewDao.deleteDataById(currentEmailId);// 删除邮件详情本地数据
                        loadLocalData();
                    } catch (Exception e) {
                        logger.error("SQLException" + "--" + Utils.getStackTrace(e));
                    }
                    break;
                case 2:
                    // folderId is a Long and is unboxed for this comparison against the primitive
                    // value, so the ids are compared by value.
                    if (folderId == MailConstant.MailFolder.DRAFTS.getValue()) {
                        // 当前为草稿箱时删除该草稿
                        try {
                            // 删除草稿箱邮件预览表记录
                            mailPreviewDao.deleteById(currentEmailId);
                            loadLocalData();
                        } catch (SQLException e) {
                            logger.error("SQLException" + "--" + Utils.getStackTrace(e));
                        }
                    }
                    break;
            }
        } else if ("com.elvania.crm.ACTION_SWITCH_BOX".equals(action)) {
            // The old folder's rows and selection are cleared before the new folder is read, so
            // they don't stay on screen during the load.
            mMailItems.clear();
            showData(mMailItems, false, null);
            clearAll();
            isContactMail = false;
            isTags = data.getBoolean("isTags", false);
            // A missing extra falls back to the inbox; currentFolderId is copied from it, since
            // local reads and the adapter use currentFolderId.
            folderId = data.getLong("folderId", MailConstant.MailFolder.INBOX.getValue());
            currentFolderId = folderId;
            folderName = data.getString("folderName");
            getTopbarTitle().setText(folderName);
            // A switch only reads the local cache; the server is not asked until the user pulls
            // down or taps the error view.
            loadLocalData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK replies are handled. 3003 comes from the preview and reloads the cache;
        // 3006 comes from the move screen and carries the target folder. Request 3004 from the
        // send screen falls to default.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 3003://邮件预览返回刷新数据
                    loadLocalData();
                    break;
                case 3006://移动邮件返回刷新数据
                    if (data != null) {
                        Long newFolderId = data.getLongExtra("folderId", MailConstant.MailFolder.INBOX.getValue());
                        if (newFolderId != null) {
                            // The move acts on selectedItems, so the selection made before opening
                            // the move screen is still needed when the result returns.
                            moveToEmailFolderBatch(newFolderId);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void loadLocalData() {
        // Cancelling the previous read keeps an older query from overwriting the list after a
        // newer one was started.
        if (localDataTask != null) {
            localDataTask.cancel(true);
        }
        localDataTask = new AsyncTask<Void, Void, List<MailItem>>() {

            @Override
            protected List<MailItem> doInBackground(Void... params) {
                // Reads by owner, folder, contact flag, module, item id and tag flag, the same
                // keys saveOrUpdateLocalData stamps on saved rows. An exception is logged and
                // gives null.
                List<MailItem> localData = null;
                try {
                    localData = mMailItemDao.readLocalList(employeeId, currentFolderId, isContactMail,
                            module, itemId, isTags);
                } catch (Exception e) {
                    logger.error("loadLocalData exception:" + Utils.getStackTrace(e));
                }
                return localData;
            }

            @Override
            protected void onPostExecute(List<MailItem> result) {
                // A failed query returns null, which leaves the shown list and the task reference
                // unchanged. A successful one clears the selection first, because the items it
                // pointed at are replaced, and becomes the loaded mails that search and load-more use.
                if (result != null) {
                    clearAll();
                    mMailItems.clear();
                    mMailItems.addAll(result);
                    showData(mMailItems, false, null);
                    MailListFragment.this.localDataTask = null;
                }
            }
        };
        localDataTask.execute();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull down reloads from page 1 and replaces the list.
        loadRemoteData(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull up asks for the page after currentPage and appends to the list.
        loadRemoteData(false);
    }

    private Map<String, String> getLoadDataParams(boolean isRefresh) {
        // Example: currentPage 2, a load-more in a plain folder gives currentPage "3", limit "20"
        // and currentFolderId. The first matching filter wins: customer, then contact, then tag,
        // then folder.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        if (isRefresh) {
            paramsMap.put("currentPage", String.valueOf(1));
        } else {
            paramsMap.put("currentPage", String.valueOf(this.currentPage + 1));
        }
        paramsMap.put("limit", "20");

        if (Common.Module.CUSTOMER.getName().equals(module)) {
            paramsMap.put("customerId", itemId);
        } else if (Common.Module.CONTACT.getName().equals(module)) {
            paramsMap.put("contactId", itemId);
        } else if (isTags) {
            paramsMap.put("currentTagId", String.valueOf(this.folderId));
        } else {
            // The red-flag folder sends no currentFolderId; the red-flag action chosen in
            // loadRemoteData selects those mails.
            if (this.folderId != MailConstant.MailFolder.REDFLAG.getValue()) {
                paramsMap.put("currentFolderId", String.valueOf(this.folderId));
            }
        }
        return paramsMap;
    }

    final void loadRemoteData(final boolean isRefresh) {
        // Returning when detached keeps the request from starting without views to show its
        // result.
        if (getActivity() == null) {
            return;
        }

        // Cancelling the previous request means only the latest one's callback updates the list
        // and the paging fields.
        if (remoteDataRequestResult != null) {
            remoteDataRequestResult.cancle();
            remoteDataRequestResult = null;
        }
        mList.showLoading(null);
        Map<String, String> paramsMap = getLoadDataParams(isRefresh);
        // Customer and contact views use their own list actions; otherwise the folder decides, and
        // any folder without a case here uses the inbox action.
        int actionId;
        if (Common.Module.CUSTOMER.getName().equals(module)) {
            actionId = R.string.act_list_customer_emails;
        } else if (Common.Module.CONTACT.getName().equals(module)) {
            actionId = R.string.act_list_contact_emails;
        } else {
            switch (MailConstant.MailFolder.valueOf(folderId.longValue())) {
                case INBOX:
                    actionId = R.string.act_mail_list_inbox_emails;
                    break;
                case DRAFTS:
                    actionId = R.string.act_mail_list_draft_emails;
                    break;
                case SENTBOX:
                    actionId = R.string.act_mail_list_outbox_emails;
                    break;
                case DELBOX:
                    actionId = R.string.act_mail_list_trashbox_emails;
                    break;
                case SPAMBOX:
                    actionId = R.string.act_mail_list_spambox_emails;
                    break;
                case OUTBOX:
                    actionId = R.string.act_mail_list_later_outbox_emails;
                    break;
                case REDFLAG:
                    actionId = R.string.act_mail_list_banner_emails;
                    break;
                default:
                    actionId = R.string.act_mail_list_inbox_emails;
            }
        }

        // The TypeToken carries the generic type Result<PageList<MailItem>> so the response can be
        // parsed into it despite erasure.
        remoteDataRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<PageList<MailItem>>>() {
        }.getType(), actionId, paramsMap, new SubRequestCallback<PageList<MailItem>>() {
            @Override
            public void success(PageList<MailItem> result) {
                mList.onRefreshComplete(true);
                mList.showEmpty(null);

                // A null page only ends the refresh; the list, paging and title stay as they were.
                if (result != null) {
                    // The server's current page and total pages let ListUtil decide whether
                    // pulling up may load more; doRemoteData then merges the items.
                    currentPage = result.getCurrentPage();
                    totalPage = result.getTotalPages();
                    ListUtil.setListCanLoadMore(mList, totalPage, currentPage);
                    doRemoteData(result.getItems(), isRefresh);
                    setTitle();
                }
            }

            @Override
            public void responseError(int resultCode, String errorMessage) {
                // This one result code hands the server's message to FunctionUpgradeTask; the list
                // still shows the error state afterwards.
                if (resultCode == 999666) {
                    new FunctionUpgradeTask(getActivity(), errorMessage).execute();
                }

                // Errors can arrive after the fragment is detached, so the views are touched only
                // while an activity is attached.
                if (getActivity() != null) {
                    mList.onRefreshComplete();
                    mList.showError(null);
                }
            }

            @Override
            public void serverFailure(RetrofitError error) {
                if (getActivity() != null) {
                    mList.onRefreshComplete();
                    mList.showError(null);
                }
            }
        });
    }



    private void doRemoteData(List<MailItem> mailItems, boolean isRefresh) {
        // Rows are about to be replaced or appended, so the selection, which points at old rows,
        // is dropped first.
        clearAll();
        if (isRefresh) {
            mMailItems.clear();
            // A refresh drops the whole cached folder before writing page 1, so mails removed on
            // the server disappear locally too. An empty first page leaves both the list and the
            // cache empty. A customer's or contact's mails leave the user's own folders alone.
            if (!Common.Module.CUSTOMER.getName().equals(module) && !Common.Module.CONTACT.getName().equals(module)) {
                mMailItemDao.delete(employeeId, folderId, isContactMail);
            }
            if (mailItems != null && mailItems.size() > 0) {
                mMailItems.addAll(mailItems);
                saveOrUpdateLocalData(mailItems);
            }
        } else {
            // Load-more keeps the existing rows and skips an item already in the list, judged by
            // MailItem.equals, for example a mail that moved from page 1 to page 2 when a new one
            // arrived.
            if (mailItems != null && mailItems.size() > 0) {
                for (MailItem mailItem : mailItems) {
                    if (!mMailItems.contains(mailItem)) {
                        mMailItems.add(mailItem);
                    }
                }
                // The whole page is saved, including skipped duplicates, since saveOrUpdate
                // updates a row that already exists.
                saveOrUpdateLocalData(mailItems);
            }
        }
        showData(mMailItems, false, null);
    }

    private void saveOrUpdateLocalData(List<MailItem> mMailItems) {
        // Rows are stamped with the owner and the current context so that readLocalList, which
        // filters by the same keys, finds them again.
        List<MailItem> copyMailItems = new CopyOnWriteArrayList<>(mMailItems);
        for (MailItem mailItem : copyMailItems) {
            mailItem.setUserId(employeeId);
            if (Common.Module.CUSTOMER.getName().equals(module)) {
                mailItem.setCustId(itemId);
            } else if (Common.Module.CONTACT.getName().equals(module)) {
                mailItem.setContactId(itemId);
            } else if (isTags) {
                mailItem.setTagId(currentFolderId);
            } else {
                // A current folder id of -2 marks the saved item red-flagged; any other own folder
                // only clears the system-folder flag.
                if (currentFolderId == -2) {
                    mailItem.setIsRedFlag(true);
                }
                mailItem.setSystemFolder(false);
            }
            mMailItemDao.saveOrUpdate(mailItem);
        }
    }

    private void getDiffBox() {
        // Every folder shows delete and more; drafts and outbox hide the move button because mails
        // there aren't moved.
        try {
                btnDelete.setVisibility(View.VISIBLE);
                if (MailConstant.MailFolder.DRAFTS.getValue() == folderId || MailConstant.MailFolder.OUTBOX.getValue() == folderId) {
                    btnMoveto.setVisibility(View.GONE);
                } else {
                    btnMoveto.setVisibility(View.VISIBLE);
                }
                btnMore.setVisibility(View.VISIBLE);

            // The four DAOs come from one DBHelper instance. On an SQLException the error is
            // logged and the DAOs are left null.
            DBHelper helper = DBHelper.getInstance();
            mMailItemDao = (MailItemDaoImpl) helper.getDao(MailItem.class);
            unreadCountDao = (MailUnreadCountDaoImpl) helper.getDao(MailUnreadCount.class);
            mailPreviewDao = (MailPreviewDaoImpl) helper.getDao(MailPreview.class);
            mailBoxsDao = (MailBoxsDaoImpl) helper.getDao(MailBox.class);
        } catch (java.sql.SQLException e) {
            logger.error("Exception:" + Utils.getStackTrace(e));
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before super.onDestroy, while the window it belongs to is still
        // available.
        dismissDialog();
        super.onDestroy();
        // The bottom bar exists only after findView, so the null check covers destruction before
        // the view was built.
        if (bottomBar != null) {
            bottomBar.destroy();
        }
    }

    @Override
    public void findView(View contentView) {
        super.findView(contentView);

        drawerLayout = (DrawerLayout) contentView.findViewById(R.id.drawer_layout);
        rightMenu = (LinearLayout) contentView.findViewById(R.id.right_menu);
        expandableListView = (PullToRefreshExpandableListView) contentView.findViewById(R.id.mail_sliding_expanList);
        // The drawer list can only be pulled from its top, and that pull reloads folders and
        // unread counts in setListener.
        expandableListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        TextView rightCommonStatus = (TextView) contentView.findViewById(R.id.right_common_status);
        DisplayUtil.translucentStatus(getActivity(), rightCommonStatus);

        // The bottom bar is given the drawer layout and this fragment, which is how onModuleUser
        // learns of a new employee choice.
        bottomBar = (XCommonBottom) contentView.findViewById(R.id.mail_center_bottom);
        bottomBar.initData(getActivity(), Common.ModuleName.MAIL, drawerLayout, this);

        mList = (PullToRefreshListView) contentView.findViewById(R.id.mail_list2);
        mList.setDefaultEmptyView();
        mList.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
        // Rows are not focusable, so a tap reaches the swipe adapter's item click and not a child
        // view.
        mList.getRefreshableView().setItemsCanFocus(false);

        btnDelete = contentView.findViewById(R.id.ll_common_bottom_delete);
        btnDelete.setVisibility(View.VISIBLE);
        btnMore = contentView.findViewById(R.id.ll_common_bottom_more);
        btnMore.setVisibility(View.VISIBLE);
        btnMoveto = contentView.findViewById(R.id.ll_common_bottom_moveto);
        btnMoveto.setVisibility(View.VISIBLE);
        btnWrite = contentView.findViewById(R.id.mail_list_write);

        mailCenterBottomCommon = contentView.findViewById(R.id.common_bottom_normal);
        mailCenterBottomAction = contentView.findViewById(R.id.common_bottom_action);

        rlSearch = (LinearLayout) contentView.findViewById(R.id.ll_search);
        customSearch = (LinearLayout) contentView.findViewById(R.id.custom_search);
        headerView = contentView.findViewById(R.id.mail_list_header);
        maskLayerView = contentView.findViewById(R.id.mask_layer_view);
        searchView = contentView.findViewById(R.id.mail_list_search);
        xSearch = (XClearEditText) contentView.findViewById(R.id.xSearch);
        btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);
    }

    @Override
    public void setListener() {
        super.setListener();

        // This fragment takes both pull directions: pull down refreshes and pull up loads more.
        mList.setOnRefreshListener(this);
        mList.setDefaultEmptyView();
        // Tapping the error view retries with a full refresh from page 1.
        mList.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {
            @Override
            public void onErrorViewClick(BaseEmptyView view) {
                loadRemoteData(true);
            }
        });
        // Group clicks go to onGroupClick, which switches folders; pulling the drawer reloads its
        // data.
        expandableListView.getRefreshableView().setOnGroupClickListener(this);
        expandableListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                loadRemoteRightMenuData();
            }
        });

        btnDelete.setOnClickListener(this);
        btnMore.setOnClickListener(this);
        btnMoveto.setOnClickListener(this);
        btnWrite.setOnClickListener(this);
        rlSearch.setOnClickListener(this);
        customSearch.setOnClickListener(this);
        maskLayerView.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // 搜索框输入监听
        xSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text becomes null. With text the dim mask hides and the list shows
                // matches; with none the mask returns and the full list comes back.
                keyString = StringUtils.hasLength(s) ? s.toString() : null;
                if (StringUtils.hasLength(keyString)) {
                    maskLayerView.setVisibility(View.GONE);
                } else {
                    maskLayerView.setVisibility(View.VISIBLE);
                }
                changeList(keyString);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void showCustomDialog() {
        // Nothing is shown when there are no options. A new dialog is built each time and kept in
        // mDialog so the click listener can dismiss it.
        if (mDialogItems.size() > 0) {
            mDialog = new ListDialog(getActivity());
            mDialog.setAdapter(new DialogItemIntAdapter(getActivity(), mDialogItems));
            mDialog.setOnItemClickListener(new MailActionItemClickListener());
            mDialog.show();
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.mail_list;
    }

    @Override
    public void onItemClick(View contentView, MailItem mailItem, int position) {
        // Called first so a leftover single-row selection, outside selection mode, doesn't turn
        // this tap into a toggle.
        dropRowMenuItem();
        // Without the manager privilege on Email no mail opens and the tap does nothing else.
        if (!DataUtils.isPrivileged("Email", "manager", DataUtils.getUserId())) {
            Utils.showToast("没有查看邮件详情的权限");
            return;
        }
        // With nothing selected a tap opens the mail; in selection mode it toggles the row. Drafts
        // never ask about a read receipt, other mails that need one do.
        if (isSelectNull()) {
            if (mailItem.getFolderId() != MailConstant.MailFolder.DRAFTS.getValue() && mailItem.isNeedReceipt()) {
                showConfirmDialog(mailItem.getAddress(), mailItem.getDataId(), position);
            } else {
                toMailPreviewActivity(position);
            }
        } else {
            selectItem(position);
        }
    }

    @Override
    public void onItemLongClick(View contentView, MailItem data, int position) {
        // A long press enters selection mode by toggling the row, which with nothing selected
        // selects it.
        dropRowMenuItem();
        bottomBar.setVisibility(View.VISIBLE);
        selectItem(position);
    }

    @Override
    public boolean onGroupClick(android.widget.ExpandableListView parent, View v, int groupPosition, long id) {
        // Groups 7 and 8 only expand or collapse. Any other group closes the drawer through the
        // toggle and broadcasts a switch that onBroadcastReceive handles. Returning false lets the
        // list apply its default expand handling.
        if (groupPosition != 7 && groupPosition != 8) {
            onTvRightNextClick();
            MailSlidingInfo info = mailSlidingInfoList.get(groupPosition);
            Intent intent = new Intent("com.elvania.crm.ACTION_SWITCH_BOX");
            intent.putExtra("folderId", info.getId());
            intent.putExtra("folderName", info.getName());
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }
        return false;
    }

    @Override
    protected void onTvLeftClick() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onTvRightNextClick() {
        // The same call opens or closes the drawer, depending on its current state.
        if (drawerLayout.isDrawerOpen(rightMenu)) {
            drawerLayout.closeDrawer(rightMenu);
        } else {
            drawerLayout.openDrawer(rightMenu);
        }
    }

    private void selectItem(int index) {
        // The adapter's selected flag and selectedItems are kept in step: a checked row is added
        // once, and an unchecked row is removed.
        if (mAdapter != null) {
            List<MailItem> items = mAdapter.getItems();
            // index is a position in the adapter's items, which may be search results rather than
            // mMailItems.
            MailItem item = items.get(index);
            boolean checked = mAdapter.getSelected(index);
            checked = !checked;
            mAdapter.setSelected(index, checked);

            if (checked) {
                if (!selectedItems.contains(item)) {
                    selectedItems.add(item);
                }
            } else {
                selectedItems.remove(item);
            }

            // The first pick enters selection mode: action bar, hidden title and a count on the
            // left, for example 2 for two picked mails. Removing the last pick restores the normal
            // bar, title and catalog icon.
            boolean showBottom = !isSelectNull();
            if (showBottom) {
                mAdapter.setIsCheckedState(true);
                showBottomAction(showBottom);
                getTopbarTitle().setVisibility(View.GONE);
                setTvLeft(String.format(getString(R.string.mail_action_selected_num), selectedItems.size()),
                        R.mipmap.common_back);
                setTvRightNextDraw(0);
            } else {
                mAdapter.setIsCheckedState(false);
                showBottomAction(showBottom);
                getTopbarTitle().setVisibility(View.VISIBLE);
                setTvLeft(0, R.mipmap.common_back);
                if (!Common.Module.CUSTOMER.getName().equals(module) && !Common.Module.CONTACT.getName().equals(module)) {
                    setTvRightNextDraw(R.mipmap.catalog);
                }
            }

            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_custom_search:
            case R.id.ll_search:
            case R.id.custom_search:
                showSearchView();
                break;
            case R.id.mask_layer_view:
            // Closing search also clears the selection and hides the keyboard.
            case R.id.btn_cancel:
                hideSearchView();
                clearAll();
                ViewHelper.hideKeyboard(xSearch);
                break;
            case R.id.ll_common_bottom_delete:
                delete();
                break;
            case R.id.ll_common_bottom_moveto:
                toMoveMailActivity();
                break;
            case R.id.ll_common_bottom_more:
                more();
                break;
            case R.id.mail_list_write:
                // A new mail: no selected mail's dataId goes with it.
                clearAll();
                // A null action sends no "action" extra to the send screen.
                toMailSendActivity(MailConstant.MailSendOperation.MAIL_OPERATION_SEND.getValue(), R.string.mail_write, null);
                break;
            default:
                break;
        }
    }

    /**
     * 显示搜索
     */
    private void showSearchView() {
        // Pull is disabled while searching, so a refresh cannot replace the list under a filter.
        mList.setMode(PullToRefreshBase.Mode.DISABLED);
        headerView.setVisibility(View.GONE);
        searchView.setVisibility(View.VISIBLE);
        DisplayUtil.resetViewHeight(getActivity(), searchView);
        maskLayerView.setVisibility(View.VISIBLE);
        xSearch.setFocusableInTouchMode(true);
        xSearch.requestFocus();
        ViewHelper.showKeyboard(xSearch);
    }

    /**
     * 收起搜索
     */
    public void hideSearchView() {
        mList.setMode(PullToRefreshBase.Mode.BOTH);
        // Clearing the text fires the TextWatcher, which restores the full list and shows the
        // mask; the lines below then hide the mask and search bar again.
        xSearch.setText("");
        headerView.setVisibility(View.VISIBLE);
        searchView.setVisibility(View.GONE);
        maskLayerView.setVisibility(View.GONE);
    }

    /**
     * 根据输入字符改变list内容
     *
     * @param keyString the key string
     */
    final void changeList(String keyString) {
        // Filtering runs only over loaded mails; nothing is asked of the server, so mails on pages
        // not yet loaded are not found.
        if (mMailItems != null) {
            ArrayList<MailItem> mSearchMailItems = new ArrayList<>();
            mSearchMailItems.clear();
            if (StringUtils.hasLength(keyString)) {
                mList.setMode(PullToRefreshBase.Mode.DISABLED);
                // The key is lowercased once with a fixed locale, and each field is lowercased
                // before a substring test, so matching ignores case.
                final String searchKey = keyString.toLowerCase(Locale.ENGLISH);
                for (MailItem mailItem : mMailItems) {
                    String senderName = mailItem.getSenderName();
                    String senderAddress;
                    String receiverAddress;
                    // In drafts, outbox and sent, the account is the sender and the receiver name
                    // is the receiver. Elsewhere an inOrOut of "O" makes the account the sender;
                    // any other value swaps the two.
                    if (folderId == MailConstant.MailFolder.DRAFTS.getValue()
                            || folderId == MailConstant.MailFolder.OUTBOX.getValue()
                            || folderId == MailConstant.MailFolder.SENTBOX.getValue()) {
                        senderAddress = mailItem.getAccount();
                        receiverAddress = mailItem.getReceiverName();
                    } else {
                        String inOrOut = mailItem.getInOrOut();
                        if ("O".equals(inOrOut)) {
                            senderAddress = mailItem.getAccount();
                            receiverAddress = mailItem.getAddress();
                        } else {
                            senderAddress = mailItem.getAddress();
                            receiverAddress = mailItem.getAccount();
                        }
                    }
                    String subject = mailItem.getSubject();
                    // Each && binds tighter than ||, so a field counts only when it is non-empty
                    // and contains the key. Example: key "li" matches subject "Client list".
                    if (StringUtils.hasLength(senderName) && senderName.toLowerCase().contains(searchKey.toLowerCase())
                            || StringUtils.hasLength(senderAddress) && senderAddress.toLowerCase().contains(searchKey.toLowerCase())
                            || StringUtils.hasLength(receiverAddress) && receiverAddress.toLowerCase().contains(searchKey.toLowerCase())
                            || StringUtils.hasLength(subject) && subject.toLowerCase().contains(searchKey.toLowerCase())) {
                        mSearchMailItems.add(mailItem);
                    }
                }
                showData(mSearchMailItems, true, searchKey);
            } else {
                mList.setMode(PullToRefreshBase.Mode.BOTH);
                showData(mMailItems, false, null);
            }
        }
    }

    private void more() {
        // The four options map to mark unread, mark read, add flag and cancel flag in
        // MailActionItemClickListener.
        mDialogItems.clear();
        mDialogItems.add(R.string.mail_unreaded);
        mDialogItems.add(R.string.mail_readed);
        mDialogItems.add(R.string.mail_falg_add);
        mDialogItems.add(R.string.mail_falg_cancel);
        showCustomDialog();
    }

    public void delete() {
        // In drafts, outbox, deleted and spam a delete is permanent right away, with a
        // confirmation and the delete privilege. Other folders offer mail_delete, a non-permanent
        // delete, or mail_remove_title, a permanent one.
        boolean isPermanentDeleteBox = (folderId == MailConstant.MailFolder.DRAFTS.getValue()
                || folderId == MailConstant.MailFolder.OUTBOX.getValue()
                || folderId == MailConstant.MailFolder.DELBOX.getValue()
                || folderId == MailConstant.MailFolder.SPAMBOX.getValue());
        if (!isPermanentDeleteBox) {
            mDialogItems.clear();
            mDialogItems.add(R.string.mail_delete);
            mDialogItems.add(R.string.mail_remove_title);
            showCustomDialog();
        } else {
            if (DataUtils.isPrivileged("Email", "delete", employeeId)) {
                deleteEmailsAsBatch(true, getString(R.string.mail_remove_title),
                        R.string.mail_list_remove_email_message);
            } else {
                Utils.showToast("没有删除权限");
            }
        }

    }

    public void moreAction() {
        mDialogItems.clear();
        // The move option is left out for drafts and outbox, and for a null folderId.
        if (folderId != null && MailConstant.MailFolder.DRAFTS.getValue() != folderId
                && MailConstant.MailFolder.OUTBOX.getValue() != folderId) {
            mDialogItems.add(R.string.mail_move_to_folder_title);
        }
        mDialogItems.add(R.string.reply);
        mDialogItems.add(R.string.forword);
        // The read option is the opposite of the first selected mail's state; with nothing
        // selected it offers mark read.
        if (selectedItems.size() > 0 && selectedItems.get(0).isRead()) {
            mDialogItems.add(R.string.mail_unreaded);
        } else {
            mDialogItems.add(R.string.mail_readed);
        }
        showCustomDialog();
    }

    /**
     * 将选中邮件的ID用","拼接起来
     *
     * @param isCompletelyDelete 为true时在每个ID后追加"_"和所在文件夹ID
     * @return 拼接后的ID字符串
     */
    final String getSelectedDataIds(boolean isCompletelyDelete) {
        // Example: dataIds 11 and 12 in folder 5 give "11_5,12_5" when true and "11,12" when
        // false; an empty selection gives an empty string.
        StringBuilder rowSelected = new StringBuilder();
        for (MailItem item : selectedItems) {
            rowSelected.append(item.getDataId());
            if (isCompletelyDelete) {
                rowSelected.append("_").append(item.getFolderId());
            }
            rowSelected.append(",");
        }
        // Removes only the last comma, the one after the final id.
        if (rowSelected.indexOf(",") != -1) {
            rowSelected.deleteCharAt(rowSelected.lastIndexOf(","));
        }
        return rowSelected.toString();
    }

    private void updateEmailAsReadBatch(final boolean isRead) {
        // The task runs markedRead on the server, and on retcode 0 updates each selected row in
        // the database and in the adapter, then writes a new inbox unread count to the mailbox
        // rows.
        if (markReadTagTask != null) {
            markReadTagTask.cancel(true);
        }
        markReadTagTask = new AsyncTask<Void, Void, EmailMsg>() {
            @Override
            protected EmailMsg doInBackground(Void... params) {
                EmailMsg emailMsg = null;
                try {
                    emailMsg = MessageService.getInstance().markedRead(getSelectedDataIds(false), isRead);
                    if (emailMsg != null && emailMsg.getRetcode() == 0) {
                        for (MailItem selectedItem : selectedItems) {
                            // The count restarts for each selected mail and counts unread rows
                            // across the adapter's items after the change. Example: 20 rows with 5
                            // unread, marking 2 read ends at 3.
                            int unreadCount = 0;
                            selectedItem.setIsRead(isRead);
                            mMailItemDao.update(selectedItem);
                            for (MailItem mailItem : mAdapter.getItems()) {
                                if (selectedItem.getDataId().equals(mailItem.getDataId())) {
                                    mailItem.setIsRead(isRead);
                                }
                                if (!mailItem.isRead()) {
                                    unreadCount = unreadCount + 1;
                                }
                            }

                            // The inbox row is found by its name "收件箱"; with no such row, mailbox
                            // stays "" and only a row with that name would be updated.
                            int inboxUnreadCount = 0;
                            String mailbox = "";
                            List<MailBox> localData = mailBoxsDao.readLocalDataList(employeeId);
                            for (MailBox mailBox : localData) {
                                if ("收件箱".equals(mailBox.getMailboxname())) {
                                    mailbox = mailBox.getMailboxname();
                                    inboxUnreadCount = mailBox.getUnreadCount();
                                }
                            }
                            // 修改收邮件的未读邮件数
                            for (MailBox mailBox : localData) {
                                // A matching row is changed only while its stored count is at
                                // least the one first read for the inbox.
                                if (inboxUnreadCount <= mailBox.getUnreadCount() && mailbox.equals(mailBox.getMailboxname())) {
                                    mailBox.setUnreadCount(unreadCount);
                                }
                            }
                            mailBoxsDao.update(localData);
                        }

                    }
                } catch (Exception e) {
                    logger.error("updateEmailAsReadBatch exception:" + Utils.getStackTrace(e));
                }
                return emailMsg;
            }

            @Override
            protected void onPostExecute(EmailMsg emailMsg) {
                // 刷新列表
                if (emailMsg != null) {
                    // Any reply clears the selection, but only retcode 0 counts as success;
                    // selection mode always ends afterwards.
                    mAdapter.notifyDataSetChanged();
                    selectedItems.clear();
                }

                if (emailMsg != null && emailMsg.getRetcode() == 0) {
                    Utils.showToast("邮件状态更新成功");
                } else {
                    Utils.showToast("邮件状态更新失败");
                }

                mAdapter.setIsCheckedState(false);
                clearAll();
            }
        };
        markReadTagTask.execute();
    }

    /**
     * Description 移动邮件到相应的Folder
     */
    private void moveToEmailFolderBatch(final Long newFolderId) {
        // Each move cancels the previous move task before the new one starts.
        if (batchMoveTask != null) {
            batchMoveTask.cancel(true);
        }
        batchMoveTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // With an empty selection nothing is sent and the post step leaves the toolbar
                    // alone.
                    if (getSelectedDataIds(false).length() > 0) {
                        EmailMsg emailMsg = MessageService.getInstance().moveToEmailFolder(getSelectedDataIds(false),
                                newFolderId);
                        if (emailMsg != null && emailMsg.getRetcode() == 0) {
                            for (MailItem selectedItem : selectedItems) {
                                // Moved mails are re-filed in the cache under the new folder and
                                // removed from the adapter's items on the UI thread.
                                saveToMailList(selectedItem, newFolderId);
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // removeAll compares by MailItem.equals, so the moved mails
                                    // leave what the adapter shows; the update is posted to the UI
                                    // thread since this runs in the background.
                                    mAdapter.getItems().removeAll(selectedItems);
                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    logger.error("moveToEmailFolderBatch exception:" + Utils.getStackTrace(e));
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // When the fragment is detached, the selection and toolbar are left as they are.
                if (getActivity() == null) {
                    return;
                }
                mAdapter.setIsCheckedState(false);
                // The toolbar reset runs only while the selection is still non-empty; the
                // selection is cleared after it.
                if (getSelectedDataIds(false).length() > 0) {
                    showBottomAction(false);
                    getTopbarTitle().setVisibility(View.VISIBLE);
                    setTvLeft(0, R.mipmap.common_back);
                    if (!Common.Module.CUSTOMER.getName().equals(module) && !Common.Module.CONTACT.getName().equals(module)) {
                        setTvRightNextDraw(R.mipmap.catalog);
                    }
                }
                selectedItems.clear();
            }
        };
        batchMoveTask.execute();
    }

    final void saveToMailList(MailItem item, Long newFolderId) {
        // A cached row only gets its folder id changed; a mail not cached yet is inserted with the
        // new folder id.
        Long dataId = item.getDataId();
        MailItem mailItem = mMailItemDao.getDataByDataId(dataId);
        if (mailItem != null) {
            mMailItemDao.updateFolderId(item.getDataId(), newFolderId);
        } else {
            item.setFolderId(newFolderId);
            mMailItemDao.saveData(item);
        }
    }

    private void deleteEmailsAsBatch(final boolean isCompletelyDelete, String title, int messageResId) {
        // Nothing is deleted until the confirm button is tapped; cancel only closes the dialog.
        final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setCenter(true);
        confirmDialog.setMessageText(getString(messageResId));
        confirmDialog.setmCancelText(getString(R.string.cancel));
        confirmDialog.setmConfirmText(getString(R.string.confirm));
        confirmDialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                // 删除邮件
                if (deleteEmailsTask != null) {
                    // A confirmed delete cancels a previous delete task before the new one starts.
                    deleteEmailsTask.cancel(true);
                }
                deleteEmailsTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // The id string includes folder ids only for a permanent delete. On
                        // retcode 0 the mails are removed from the list and preview tables, and
                        // the UI is updated on its own thread.
                        try {
                            // 批量删除邮件请求
                            EmailMsg emailMsg = MessageService.getInstance().deleteEmails(
                                    getSelectedDataIds(isCompletelyDelete), isCompletelyDelete);
                            // 判断删除邮件的请求是否成功
                            if (emailMsg != null && emailMsg.getRetcode() == 0) {
                                for (MailItem selectedItem : selectedItems) {
                                    // 删除邮件列表本地数据
                                    mMailItemDao.deleteByDataId(selectedItem.getDataId());
                                    // 删除邮件预览表本地数据
                                    mailPreviewDao.deleteDataById(selectedItem.getDataId());
                                    // 批量删除后，相应的该邮箱下的未读邮件的个数减一个
                                    if (!selectedItem.isRead()) {
                                        // One decrement per unread mail removed. Example: deleting
                                        // 5 mails of which 3 are unread lowers the inbox count by
                                        // 3, each decrement a separate read and write of all
                                        // mailbox rows.
                                        saveReduceUnreadCount();
                                    }
                                }
                                // 刷新邮箱列表，在UI线程
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAdapter.getItems().removeAll(selectedItems);
                                        mAdapter.notifyDataSetChanged();
                                        // After the rows are removed from the adapter, reading the
                                        // cache again brings the list back in line with the
                                        // database.
                                        loadLocalData();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            logger.error("deleteEmailsAsBatch exception:" + Utils.getStackTrace(e));
                        }
                        return null;
                    }

                    /**
                     * Description 删除未读邮件时将收件箱的未读邮件个数减一
                     */
                    private void saveReduceUnreadCount() {
                        // The inbox row is found by name; its count goes down by one but never
                        // below zero, for example 1 becomes 0 and 0 stays 0.
                        int unreadCount = 0;
                        String mailbox = "";
                        List<MailBox> localData = mailBoxsDao.readLocalDataList(employeeId);
                        // 获取收邮件的标题名
                        for (MailBox mailBox : localData) {
                            if ("收件箱".equals(mailBox.getMailboxname())) {
                                mailbox = mailBox.getMailboxname();
                            }
                        }
                        // 修改收邮件的未读邮件数
                        for (MailBox mailBox : localData) {
                            if (mailbox.equals(mailBox.getMailboxname())) {
                                if (mailBox.getUnreadCount() > 0) {
                                    unreadCount = mailBox.getUnreadCount() - 1;
                                    mailBox.setUnreadCount(unreadCount);
                                }
                            }
                        }
                        mailBoxsDao.update(localData);
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // This runs only when the task was not cancelled; it ends selection mode
                        // and resets the toolbar while the selection is still non-empty.
                        mAdapter.setIsCheckedState(false);
                        if (getSelectedDataIds(false).length() > 0) {
                            showBottomAction(false);
                            getTopbarTitle().setVisibility(View.VISIBLE);
                            setTvLeft(0, R.mipmap.common_back);
                            if (!Common.Module.CUSTOMER.getName().equals(module)
                                    && !Common.Module.CONTACT.getName().equals(module)) {
                                setTvRightNextDraw(R.mipmap.catalog);
                            }
                        }
                        selectedItems.clear();
                    }
                };
                deleteEmailsTask.execute();
            }
        });

        confirmDialog.show();
    }

    /**
     * A row menu acts on its row alone (addItem); outside selection mode a tap drops that row again.
     */
    private void dropRowMenuItem() {
        if (!mAdapter.isCheckedState()) {
            selectedItems.clear();
        }
    }

    public boolean isSelectNull() {
        // True when no mail is selected, which outside selection mode makes a tap open the mail.
        return selectedItems.size() == 0;
    }

    private void selectAll() {
        if (mAdapter != null) {
            mAdapter.selectedAll();
            mAdapter.notifyDataSetChanged();
        }
        selectedItems.clear();
        if (mMailItems != null) {
            selectedItems.addAll(mMailItems);
        }
        showBottomAction(true);
    }

    public void clearAll() {
        // The adapter's flags, selection mode and selectedItems are reset together, so no stale
        // pick survives a list change.
        if (mAdapter != null) {
            mAdapter.selectedNull();
            mAdapter.notifyDataSetChanged();
            mAdapter.setIsCheckedState(false);
        }
        selectedItems.clear();
        showBottomAction(false);
        getTopbarTitle().setVisibility(View.VISIBLE);
        setTvLeft(0, R.mipmap.common_back);
        // The catalog icon, which opens the drawer, returns only for the user's own mailbox.
        if (!Common.Module.CUSTOMER.getName().equals(module) && !Common.Module.CONTACT.getName().equals(module)) {
            setTvRightNextDraw(R.mipmap.catalog);
        }
    }

    private void showCheckAll(boolean isCheck) {
        if (isCheck) {
            if (btnCheck != null && btnUnCheck != null) {
                btnCheck.setVisibility(View.VISIBLE);
                btnUnCheck.setVisibility(View.GONE);
            }
        } else {
            if (btnCheck != null && btnUnCheck != null) {
                btnCheck.setVisibility(View.GONE);
                btnUnCheck.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showBottomAction(boolean isShow) {
        if (isShow) {
            // Bars are swapped only when the state actually changes, and the move button is hidden
            // for drafts and outbox.
            if (mailCenterBottomAction.getVisibility() != View.VISIBLE) {
                mailCenterBottomCommon.setVisibility(View.GONE);
                mailCenterBottomAction.setVisibility(View.VISIBLE);

                // 如果当前展示的是草稿箱和待发送两个文件夹隐藏移动，其它则展示
                if (MailConstant.MailFolder.DRAFTS.getValue() == folderId
                        || MailConstant.MailFolder.OUTBOX.getValue() == folderId) {
                    btnMoveto.setVisibility(View.GONE);
                } else {
                    btnMoveto.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (mailCenterBottomAction.getVisibility() != View.GONE) {
                mailCenterBottomCommon.setVisibility(View.VISIBLE);
                mailCenterBottomAction.setVisibility(View.GONE);

            }
        }
    }

    /**
     * 进入写邮件页面
     *
     * @param operation     the operation
     * @param operationName the operation name
     * @param action        the action
     */
    private void toMailSendActivity(String operation, int operationName, String action) {
        Intent mailSendIntent = new Intent(getActivity(), MailSendActivity.class);
        mailSendIntent.putExtra("operation", operation);
        mailSendIntent.putExtra("operationName", operationName);
        // The dataId is added only for a non-empty selection and is parsed as one Long, so reply
        // and forward expect exactly one selected mail; writing a new mail clears the selection
        // first.
        if (!TextUtils.isEmpty(getSelectedDataIds(false))) {
            mailSendIntent.putExtra("dataId", Long.valueOf(getSelectedDataIds(false)));
        }
        if (action != null) {
            mailSendIntent.putExtra("action", action);
        }
        startActivityForResult(mailSendIntent, 3004);
    }

    /**
     * 进入移动邮件页面
     */
    private void toMoveMailActivity() {
        Intent moveIntent = new Intent(getActivity(), MoveMailActivity.class);
        moveIntent.putExtra("folderId", folderId);
        // The mails are sent as the comma-joined dataIds without folder ids; the result comes back
        // as request 3006 to onActivityResult.
        moveIntent.putExtra("moveDataIds", getSelectedDataIds(false));
        moveIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(moveIntent, 3006);
    }

    public void toMailPreviewActivity(int position) {
        // position is an index into the adapter's current items, which may be search results; an
        // empty list opens nothing.
        ArrayList<MailItem> items = mAdapter.getItems();
        if (items == null || items.size() == 0) {
            return;
        }
        MailItem mailItem = items.get(position);
        if (mailItem != null) {
            // Recorded so that a later delete broadcast from the preview removes this mail from
            // the local tables.
            currentEmailId = mailItem.getDataId();
            Intent intent = new Intent(getActivity(), MailPreviewActivity.class);
            intent.putExtra("dataId", mailItem.getDataId());
            intent.putExtra("folderId", folderId);
            intent.putExtra("folderName", folderName);
            intent.putExtra("isRead", mailItem.isRead());
            intent.putExtra("isFlag", mailItem.getFlag());
            intent.putExtra("needReceipt", mailItem.isNeedReceipt());
            intent.putExtra("position", position);
            intent.putExtra("emailId", mailItem.getEmailId());
            intent.putExtra("openedCount", mailItem.getOpenedCount());
            // The whole shown list is sent along with this mail's position.
            intent.putExtra("mailItems", items);
            intent.putExtra("module", module);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 3003);
            getActivity().overridePendingTransition(R.anim.act_in_righttoleft, R.anim.act_out_righttoleft);

        }
    }

    public void updateItemFlag(final String flag) {
        // flag is "1" to add a flag and "0" to cancel one, and is stored as that integer.
        if (updateFlagTask != null) {
            updateFlagTask.cancel(true);
        }
        updateFlagTask = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // The result is 1 when the server returns retcode 0 and at least one selected mail
                // is cached; otherwise it stays 0, which shows the failure toast.
                int type = 0;
                // 更新红旗标记
                EmailMsg flagEmail = MessageService.getInstance().updateItemFlag(getSelectedDataIds(false), flag);
                if (flagEmail != null && flagEmail.getRetcode() == 0) {
                    for (MailItem mailItem : selectedItems) {
                        Long dataId = mailItem.getDataId();
                        MailItem data = mMailItemDao.getDataByDataId(dataId);
                        if (data != null) {
                            type = 1;
                            data.setFlag(Integer.parseInt(flag));
                            mMailItemDao.update(data);
                        }
                    }
                }

                return type;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (result != null) {
                    if (result == 1) {
                        loadLocalData();
                        Utils.showToast("邮件状态更新成功");
                        // 切换侧滑菜单
                        onTvRightNextClick();
                    } else {
                        Utils.showToast("邮件状态更新失败");
                    }
                }
            }
        };
        updateFlagTask.execute();
    }

    @Override
    public void onModuleUser(Long employeeId, String employeeName, boolean isChange) {
        // The new owner is stored at once; the list and drawer reload only when isChange is true.
        this.employeeId = employeeId;
        if (isChange) {
            loadLocalData();
            loadRemoteRightMenuData();
        }
    }

    /**
     * Looks up the resource id at the clicked position in mDialogItems and runs its action on
     * selectedItems. Delete actions check the delete privilege, and reply and forward check the
     * manager privilege.
     */
    @SuppressWarnings("unchecked")
    class MailActionItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // A click with no dialog kept is ignored.
            if (mDialog == null) {
                return;
            }
            mDialog.dismiss();
            int item = mDialogItems.get(position);
            switch (item) {
                case R.string.delete:
                    delete();
                    break;
                case R.string.mail_remove_title:
                    // Permanent delete: the ids carry their folder ids and the confirmation uses
                    // the remove message.
                    if (DataUtils.isPrivileged("Email", "delete", employeeId)) {
                        countEmail(0, module);
                        deleteEmailsAsBatch(true, getString(R.string.mail_remove_title),
                                R.string.mail_list_remove_email_message);
                    } else {
                        Utils.showToast("没有删除权限");
                    }
                    break;
                case R.string.mail_move_to_folder_title:
                    toMoveMailActivity();
                    break;
                case R.string.mail_unreaded:
                    updateEmailAsReadBatch(false);
                    break;
                case R.string.mail_readed:
                    updateEmailAsReadBatch(true);
                    break;
                case R.string.mail_falg_add:
                    updateItemFlag("1");
                    break;
                case R.string.mail_falg_cancel:
                    updateItemFlag("0");
                    break;
                // 删除邮件
                case R.string.mail_delete:
                    // Non-permanent delete: the ids are sent without folder ids.
                    if (DataUtils.isPrivileged("Email", "delete", employeeId)) {
                        countEmail(0, module);
                        deleteEmailsAsBatch(false, getString(R.string.mail_delete_title),
                                R.string.mail_list_delete_email_message);
                    } else {
                        Utils.showToast("没有删除权限");
                    }
                    break;
                case R.string.forword:
                    if (DataUtils.isPrivileged("Email", "manager", employeeId)) {
                        toMailSendActivity(MailConstant.MailSendOperation.MAIL_OPERATION_FORWORD.getValue(),
                                R.string.mail_forward, null);
                    } else {
                        Utils.showNoPrivilegesTips();
                    }
                    break;
                case R.string.reply:
                    if (DataUtils.isPrivileged("Email", "manager", employeeId)) {
                        countEmail(1, module);
                        toMailSendActivity(MailConstant.MailSendOperation.MAIL_OPERATION_REPLY.getValue(),
                                R.string.mail_reply, "reply");
                    } else {
                        Utils.showNoPrivilegesTips();
                    }
                    break;
            }
        }
    }

    private void countEmail(int type, final String module) {
        if (!StringUtils.hasLength(module)) {
            return;
        }
        switch (module) {
            case "Customer":
            case "Customer_Highsea":
            default:
                break;
        }
    }

    private void showConfirmDialog(String address, final Long dataId, final int index) {
        // The preview opens however the receipt request ends: success, error reply or network
        // failure.
        final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setContentView(R.layout.confirm_dialog_center);
        confirmDialog.setCenter(true);
        String msg;
        if (StringUtils.hasLength(address)) {
            msg = address.concat(getResources().getString(R.string.require_receipt));
        } else {
            msg = getResources().getString(R.string.require_receipt);
        }
        confirmDialog.setmConfirmText(getResources().getString(R.string.send_receipt));
        confirmDialog.setmCancelText(getResources().getString(R.string.no_send_receipt));
        confirmDialog.setMessageText(msg);
        confirmDialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
                // With a null dataId the confirm button only closes the dialog and no preview
                // opens.
                if (dataId == null) {
                    return;
                }

                //发送邮件回执
                if (sendReceiptRequestResult != null) {
                    // A new send-receipt request replaces any earlier one still in flight.
                    sendReceiptRequestResult.cancle();
                    sendReceiptRequestResult = null;
                }

                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("dataId", String.valueOf(dataId));
                sendReceiptRequestResult = HttpRequestProxy.getInstance().request(String.class,
                        R.string.act_send_mail_receipt, paramsMap, new SubRequestCallback<String>() {
                            @Override
                            public void success(String s) {
                                toMailPreviewActivity(index);
                            }

                            @Override
                            public void responseError(int resultCode, String errorMessage) {
                                toMailPreviewActivity(index);
                            }

                            @Override
                            public void serverFailure(RetrofitError error) {
                                toMailPreviewActivity(index);
                            }
                        }, true);
            }
        });
        confirmDialog.setmCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining also sends a request, marking the receipt as not sent, before the
                // preview opens.
                confirmDialog.dismiss();

                if (noSendReceiptRequestResult != null) {
                    noSendReceiptRequestResult.cancle();
                    noSendReceiptRequestResult = null;
                }

                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("dataId", String.valueOf(dataId));
                noSendReceiptRequestResult = HttpRequestProxy.getInstance().request(String.class,
                        R.string.act_no_send_mail_receipt, paramsMap, new SubRequestCallback<String>() {
                            @Override
                            public void success(String s) {
                                toMailPreviewActivity(index);
                            }

                            @Override
                            public void responseError(int resultCode, String errorMessage) {
                                toMailPreviewActivity(index);
                            }

                            @Override
                            public void serverFailure(RetrofitError error) {
                                toMailPreviewActivity(index);
                            }
                        }, true);
            }
        });
        confirmDialog.show();
    }

    @Override
    public void onStop() {
        // cancel(true) on a running AsyncTask skips its onPostExecute, so a batch action stopped
        // here leaves the selection and toolbar as they were.
        super.onStop();

        if (noSendReceiptRequestResult != null) {
            noSendReceiptRequestResult.cancle();
            noSendReceiptRequestResult = null;
        }
        if (sendReceiptRequestResult != null) {
            sendReceiptRequestResult.cancle();
            sendReceiptRequestResult = null;
        }
        // 把所有线程都cancel
        if (updateFlagTask != null) {
            updateFlagTask.cancel(true);
        }
        if (deleteEmailsTask != null) {
            deleteEmailsTask.cancel(true);
        }
        if (markReadTagTask != null) {
            markReadTagTask.cancel(true);
        }
        if (localDataTask != null) {
            localDataTask.cancel(true);
        }
        if (remoteRightDataTask != null) {
            remoteRightDataTask.cancel(true);
        }
        if (batchMoveTask != null) {
            batchMoveTask.cancel(true);
        }
    }

    private void setRightMenu() {
        // Only the user's own mailbox gets the catalog icon, the drawer adapter and the drawer
        // data.
        setTvRightNextDraw(R.mipmap.catalog);
        mailSlidingAdapter = new MailSlidingAdapter(this);
        expandableListView.getRefreshableView().setAdapter(mailSlidingAdapter);
        loadRemoteRightMenuData();
    }

    /**
     * Description 设置打开二级菜单时的标记位
     */
    private boolean setChildFlag(int position) {
        // Example: position 7 or 8 gives true, so those groups can expand; every other position
        // gives false.
        if (position == 7 || position == 8) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 加载侧滑菜单的邮箱及未读邮件数
     */
    private void loadRemoteRightMenuData() {
        // When detached, the drawer is left unchanged.
        if (getActivity() == null) {
            return;
        }
        // The nine fixed groups are rebuilt before the request, so an old child list doesn't stay
        // attached once new data arrives.
        mailSlidingInfoList.clear();
        for (int i = 0; i < typeList.length; i++) {
            boolean flag = setChildFlag(i);
            MailSlidingInfo slidingInfo = new MailSlidingInfo(typeImgList[i], typeNameList[i], flag, typeList[i]);
            mailSlidingInfoList.add(slidingInfo);
        }

        if (remoteRightDataTask != null) {
            remoteRightDataTask.cancel(true);
        }
        // 获取邮箱及未读邮件数
        remoteRightDataTask = new AsyncTask<Void, Void, MailUnreadAndFoldersInfo>() {
            @Override
            protected MailUnreadAndFoldersInfo doInBackground(Void... params) {
                MailUnreadAndFoldersInfo foldersInfo = null;
                try {
                    // The request covers the current context and the seven system folder ids; an
                    // exception is logged and gives null, which leaves the drawer unchanged.
                    foldersInfo = MessageService.getInstance().getAllMailUnreadAndFolders(employeeId, currentFolderId,
                            isContactMail, getString(R.string.act_list_contact_emails),
                            getString(R.string.act_list_customer_emails), module, itemId, isTags, mailFolder);
                } catch (Exception e) {
                    logger.error("loadRemoteRightData exception:" + Utils.getStackTrace(e));
                }
                return foldersInfo;
            }

            @Override
            protected void onPostExecute(MailUnreadAndFoldersInfo info) {
                if (info != null) {
                    // 获取系统邮箱的未读邮件数
                    List<MailUnreadCount> mailUnreadCountList = info.getMailUnreadCountList();
                    // Unread counts are saved first, since saveBox reads each box's count back
                    // from that table.
                    saveUnReadCount(mailUnreadCountList, true);
                    // 获取侧滑列表的数据
                    List<MailBox> boxList = info.getBoxList();
                    // System boxes and custom folders both go under group 7, and tags under group
                    // 8.
                    saveBox(boxList, true, 7);
                    // 获取标签类型邮件的未读邮件数
                    List<MailBox> tagsList = info.getTagsList();
                    saveBox(tagsList, false, 8);
                    // 获取自定义邮箱类型未读邮件数
                    List<MailBox> customFoldersList = info.getCustomFoldersList();
                    // saveBox attaches a list to group 7 again, so when both lists are non-empty
                    // the custom folders are the children attached last.
                    saveBox(customFoldersList, true, 7);
                    mailSlidingAdapter.refreshListData(mailSlidingInfoList);
                }
            }
        };
        remoteRightDataTask.execute();
    }

    /**
     * Description 将拉取到的未读邮件个数存入数据库
     */
    final void saveUnReadCount(List<MailUnreadCount> mailUnreadCountList, boolean systemFolder) {
        // Each count is stamped with the owner and the system-folder flag before it is saved; a
        // null or empty list saves nothing.
        if ((mailUnreadCountList != null) && (mailUnreadCountList.size() > 0)) {
            for (MailUnreadCount mailUnreadCount : mailUnreadCountList) {
                mailUnreadCount.setSystemFolder(systemFolder);
                mailUnreadCount.setUserId(employeeId);
                unreadCountDao.saveData(mailUnreadCount);
            }
        }
    }

    /**
     * Description 将拉取到的盒子存入数据库
     */
    final void saveBox(List<MailBox> mailBoxList, boolean systemFolder, int index) {
        // A null or empty list leaves the group's children as they were.
        if ((mailBoxList != null) && (mailBoxList.size() > 0)) {
            for (MailBox mailBox : mailBoxList) {
                String id = mailBox.getId();
                // The id must be a numeric string for Long.valueOf; a box with an empty id keeps
                // whatever unread count it came with.
                if (!TextUtils.isEmpty(id)) {
                    mailBox.setUnreadCount(unreadCountDao.getUnreadCount(employeeId, Long.valueOf(id), false));
                }
                mailBox.setUserId(employeeId);
                mailBox.setSystemFolder(systemFolder);
                mailBoxsDao.saveData(mailBox);
            }
            // index picks the group that receives the boxes as children: 7 for folders, 8 for
            // tags.
            mailSlidingInfoList.get(index).setChildList(mailBoxList);
        }
    }

    /**
     * Description 将拉取到的未读邮件放到所在文件夹下
     */
    final void compareToUnReadCount(Long folderId, int unReadCount, boolean isTags) {
        // Does nothing until the drawer exists and folderId is known.
        if (folderId != null && mailSlidingInfoList != null && mailSlidingAdapter != null) {
            // System groups are matched by id first; a folder id not found among them is looked up
            // among group 7's children.
            if (!isTags) {
                boolean isSystemBox = false;
                for (MailSlidingInfo info : mailSlidingInfoList) {
                    if (info.getId() != null && info.getId().equals(folderId)) {
                        info.setUnReadCount(unReadCount);
                        isSystemBox = true;
                        break;
                    }
                }
                if (!isSystemBox) {
                    setTagsOrOtherUnReadCount(7, folderId, unReadCount);
                }
            } else {
                // Tag ids are looked up only among group 8's children.
                setTagsOrOtherUnReadCount(8, folderId, unReadCount);
            }
            mailSlidingAdapter.refreshListData(mailSlidingInfoList);
        }
    }

    private void setTagsOrOtherUnReadCount(int index, Long folderId, int unReadCount) {
        // Only the first child with a non-empty id equal to folderId gets the count; the loop
        // stops there.
        if (mailSlidingInfoList.get(index) != null) {
            List<MailBox> mailBoxList = mailSlidingInfoList.get(index).getChildList();
            if (mailBoxList != null && mailBoxList.size() > 0) {
                for (MailBox mailBox : mailBoxList) {
                    if (!TextUtils.isEmpty(mailBox.getId()) && Long.valueOf(mailBox.getId()).longValue() == folderId) {
                        mailBox.setUnreadCount(unReadCount);
                        break;
                    }
                }
            }
        }
    }
}
