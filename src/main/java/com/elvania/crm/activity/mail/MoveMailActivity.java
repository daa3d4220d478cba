/*
 * Lists the folders a mail can be moved to and returns the one tapped. The inbox and spam always
 * come first, then the local mailboxes of the mail module's employee whose isSystemFolder() is
 * true. The folder given as current is left out every time.
 */
package com.elvania.crm.activity.mail;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.constant.MailConstant.MailFolder;
import com.elvania.crm.data.model.mail.MailBox;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.mail.MailBoxsDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.Utils;
import com.isales.saas.crm.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks the folder to move the selected mails (moveDataIds) to: the inbox, spam, or one of the
 * owner's other boxes and custom folders, all but the current one (folderId). The choice goes
 * back as the long folderId.
 */
public class MoveMailActivity extends CommonActivity {

    /**
     * folderIds and names are parallel lists: the same index is the same folder in both the list
     * rows and the result.
     */
    private final List<Long> folderIds = new ArrayList<Long>();
    private final List<String> names = new ArrayList<String>();

    @Override
    protected int getLayoutResID() {
        return R.layout.move_mail;
    }

    @Override
    protected void findView() {
        super.findView();
        getTopbarTitle().setText(R.string.mail_move_to_folder_title);
        setTvLeft(0, R.mipmap.common_back);
        // Without a folderId extra the inbox counts as current, so it is then left out.
        long current = getIntent().getLongExtra("folderId", MailFolder.INBOX.getValue());
        add(MailFolder.INBOX.getValue(), "收件箱", current);
        add(MailFolder.SPAMBOX.getValue(), "垃圾箱", current);
        try {
            MailBoxsDaoImpl dao = (MailBoxsDaoImpl) DBHelper.getInstance().getDao(MailBox.class);
            // On a database error the mailbox rows are skipped and only the two fixed folders are
            // offered.
            for (MailBox box : dao.readLocalDataList(DataUtils.getModuleEmpId(Common.ModuleName.MAIL))) {
                if (box.isSystemFolder()) {
                    add(Long.valueOf(box.getId()), box.getMailboxname(), current);
                }
            }
        } catch (SQLException e) {
            logger.error(Utils.getStackTrace(e));
        }
        ListView list = (ListView) findViewById(R.id.move_mail_list);
        list.setAdapter(new ArrayAdapter<String>(this, R.layout.customer_dialog_item, R.id.dialog_item_text, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The tapped row's position is used directly as the folderIds index; this works
                // because the adapter shows names in the same order.
                data.putExtra("folderId", folderIds.get(position).longValue());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void add(long folderId, String name, long current) {
        // Skipping the current folder in both lists together keeps them the same length.
        if (folderId != current) {
            folderIds.add(folderId);
            names.add(name);
        }
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }
}
