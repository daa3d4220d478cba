/*
 * Extracts a verification code from incoming SMS messages and hands it to a listener. onReceive
 * reads the raw PDUs from the broadcast and rebuilds each message. When the sender matches one of
 * the configured operator numbers, it cuts the code out of the body and passes it to the listener
 * set by the constructor or setter.
 */
package com.elvania.crm.listener.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import com.isales.saas.crm.R;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 当收到短信时广播接收者
 */
public class SMSReceiver extends BroadcastReceiver {
    private final Logger logger = LoggerFactory.getLogger(SMSReceiver.class);

    public interface OnReceiverIdentifyCodeListener {
        public void onReceiveCode(String code);
    }

    private OnReceiverIdentifyCodeListener listener;

    public SMSReceiver(OnReceiverIdentifyCodeListener listener) {
        this.listener = listener;
    }

    public SMSReceiver() {

    }

    public void setOnReceiverIdentifyCodeListener(OnReceiverIdentifyCodeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Loaded on each broadcast; a sender matches when its address ends with one of these
        // entries, so an address with extra leading digits, such as a country prefix, still
        // matches.
        String[] senderNumbers = context.getResources().getStringArray(R.array.operator_identify_code_sms_number);

        if (intent != null && intent.getExtras().get("pdus") != null) {
            Object[] pdus = (Object[]) intent.getExtras().get("pdus");

            try {
                for (Object pduObject : pdus) {
                    byte[] pdu = (byte[]) pduObject;
                    SmsMessage message = SmsMessage.createFromPdu(pdu);
                    String content = message.getMessageBody();// 获取短信内容
                    String senderNumber = message.getOriginatingAddress();// 获取发送方的手机号码
                    logger.debug("sender -> " + senderNumber);

                    // Messages with an empty body or sender are skipped; the break below stops at
                    // the first matching entry, so each message yields at most one code.
                    if(StringUtils.hasLength(content) && StringUtils.hasLength(senderNumber)){
                        for (String sender : senderNumbers) {
                            if (senderNumber.endsWith(sender)) {
                                // The code is the text between the first ':' and the next space,
                                // or the end of the text. For example, "abc:1234 xyz" and "abc:1234"
                                // give "1234".
                                int end = content.indexOf(" ", content.indexOf(":") + 1);
                                // When the body has no ':', indexOf returns -1, so the code starts
                                // at the first character: "1234 xyz" gives "1234".
                                String code = content.substring(content.indexOf(":") + 1, end < 0 ? content.length() : end);
                                // A receiver made with the no-argument constructor, and never
                                // given a listener through the setter, drops the code.
                                if (listener != null) {
                                    listener.onReceiveCode(code);
                                }
                                break;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // The try wraps the whole loop, so an exception on one PDU also skips every PDU
                // after it.
                logger.error(Utils.getStackTrace(ex));
            }
        }
    }

}
