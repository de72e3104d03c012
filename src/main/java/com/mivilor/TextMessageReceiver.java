/*
 * Receives incoming SMS broadcasts, rebuilds each message from the intent's "pdus" extra, and
 * passes the body of any message whose sender address contains "siTara" to
 * VerifyCodeActivity.updateMessageBox, which fills the code field when that screen is open.
 */
package com.mivilor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

public class TextMessageReceiver extends BroadcastReceiver 
{

    @Override
    public void onReceive(Context context, Intent intent) 
    {
        //---get the SMS message passed in---

        Bundle bundle = intent.getExtras();

        //---retrieve the SMS message received---
        Object[] pdus = (Object[]) bundle.get("pdus");

        SmsMessage[] msgs = new SmsMessage[pdus.length];
        
        for (int i=0; i<msgs.length; i++){
        
            msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);                
        }
        
        // ---display the new SMS message---

        
        for(SmsMessage message:msgs){
            
        // This is a substring test, so any sender address containing that text qualifies.
        if(message.getOriginatingAddress().contains("siTara"))
        	{
        		VerifyCodeActivity.updateMessageBox(message.getMessageBody());
        	}
        
        }
    }

}
