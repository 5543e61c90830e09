package com.dalnoren.daling.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;

import com.dalnoren.daling.bean.UploadContactsBean;
import com.dalnoren.daling.data.BaseDataBean;
import com.dalnoren.daling.retrofit.utils.BaseListener;
import com.dalnoren.daling.retrofit.utils.MyBasePresenter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the phone's contacts (name and number) and sends them to the backend
 * (uploadContactsList, key "contacts": a JSON array of {name, phone}). Without the contacts
 * permission nothing is read or sent.
 */
public class UploadContactsUtils {

    private Context mContext;

    public UploadContactsUtils(Context context) {
        mContext = context;
    }

    public void uploadContacts() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        ArrayList<UploadContactsBean> contacts = new ArrayList<>();
        Cursor cursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                contacts.add(new UploadContactsBean(cursor.getString(0), cursor.getString(1)));
            }
            cursor.close();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("contacts", new Gson().toJson(contacts));
        MyBasePresenter.getInstance(mContext).addRequestParams(params).uploadContactsList(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean baseDataBean) {
            }

            @Override
            public void onFailure(BaseDataBean baseDataBean) {
            }

            @Override
            public void onError(String error) {
            }
        });
    }
}
