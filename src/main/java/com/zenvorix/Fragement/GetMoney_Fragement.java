/*
 * Shows a screen for sending money with the wallet balance, a mobile-number field and a favourite
 * checkbox, and can fill that field from the device contacts. onCreateView sets the title and back
 * controls held as statics on MainActivity, then initview binds the views and registers this
 * fragment as click listener for the add-money text and the contact icon. A tap on the icon starts
 * the system contact picker, and onActivityResult copies the picked contact's first phone number
 * into the mobile field.
 */
package com.zenvorix.Fragement;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvorix.AllActivity.MainActivity;
import com.zenvorix.R;
import com.zenvorix.Utilities.BaseAppFragments;

public class GetMoney_Fragement extends BaseAppFragments implements View.OnClickListener{

    TextView addmoneytowallet;
    TextView blnce;
    CheckBox addfav;
    EditText edmobile;
    ImageView contact;
     /**
      * Request code for the contact picker; onActivityResult only acts when this same value comes
      * back.
      */
     static final int PICK_CONTACT=1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.get_money, container, false);
        MainActivity.title.setText("Send Money");
        MainActivity.back.setVisibility(View.VISIBLE);
        MainActivity.backicon.setVisibility(View.VISIBLE);


        initview(view);


        return view;
    }

    private void initview(View view) {

        blnce=(TextView)view.findViewById(R.id.dasblnc);
        // The balance is the MainActivity static as it stands when the view is built, prefixed
        // with the rupee sign; nothing on this screen refreshes it later.
        blnce.setText("\u20b9 "+MainActivity.s_blnce);
        addmoneytowallet=(TextView)view.findViewById(R.id.addmoneytowallet);
        addmoneytowallet.setOnClickListener(this);
        addfav=(CheckBox)view.findViewById(R.id.addfavorite);
        contact=(ImageView)view.findViewById(R.id.contact);
        edmobile=(EditText)view.findViewById(R.id.edmobile);
        Typeface facer = Typeface.createFromAsset(getActivity().getAssets(),"fonts/roboto_regular.ttf");
        blnce.setTypeface(facer);
        contact.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {

        // Both checks compare view identity, so clicks from any other view fall through and do
        // nothing.
        if(v==addmoneytowallet)
        {
            replaceFragment(getActivity(), new AddMoneyWallet_Fragement(), AddMoneyWallet_Fragement.class.getSimpleName(), true);
        }

        if(v==contact)
        {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, PICK_CONTACT);
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case (PICK_CONTACT):
                // Any other result, such as the user backing out of the picker, leaves the mobile
                // field unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    Cursor c =  getActivity().managedQuery(contactData, null, null, null, null);
                    if (c.moveToFirst()) {
                        String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                        String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        // HAS_PHONE_NUMBER holds 1 or 0; only 1 leads to the phone lookup, so a
                        // contact without numbers sets nothing.
                        if (hasPhone.equalsIgnoreCase("1")) {
                            // Phone rows are matched by the contact id read above; a contact with
                            // several numbers yields several rows and only the first one is used.
                            Cursor phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                            phones.moveToFirst();
                            // data1 is the column that the Phone.NUMBER constant names, holding
                            // the number as it is stored in the contact.
                            String cNumber = phones.getString(phones.getColumnIndex("data1"));
                            phones.close();
                            System.out.println("number is:"+cNumber);
                            edmobile.setText(cNumber);
                        }
                        String name = c.getString(c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                    }
                }
                break;
        }
    }
}
