/*
 * Settings screen where the user picks a server entry from a list fetched by GET or types an IPv4
 * address, enters a phone ID and chooses camera or barcode scanning. onCreate shows the stored
 * phone ID and scan type and installs an input filter on the address field. It then loads the list
 * from a saved reply or from getAllIPAddress. parseIpAddress turns the reply into
 * ipAddressDataList and the spinner labels, then restores the entry chosen before, matched by
 * stored ID. Choosing an entry writes it at once through the spinner listener. btnSave validates
 * the rest, writes it to SettingsPreference and closes the screen.
 */
package com.example.hakunamatata.shoesticket.activity;

import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.hakunamatata.shoesticket.CommonFunctions;
import com.example.hakunamatata.shoesticket.R;
import com.example.hakunamatata.shoesticket.model.IpAddressData;
import com.example.hakunamatata.shoesticket.preferences.SettingsPreference;
import com.example.hakunamatata.shoesticket.receivers.NetworkBroadcastReceiver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity {
    private static final String TAG = "SettingsActivity";
    // The web API server; -Dserver.ip points a run at another machine.
    private static final String SERVER_IP = System.getProperty("server.ip", "203.0.113.19");
    EditText et_ipaddress,et_phoneid;
    RelativeLayout relativeLayout;
    Spinner spinnerIPAddress;
    RadioButton radioCamera,radioBarcode;
    /**
     * IPAddress keeps its value between taps of Save. It starts empty.
     */
    private String IPAddress="",phoneID,scanType;
    private NetworkBroadcastReceiver networkBroadcastReceiver;
    private ProgressDialog mprogress;
    /**
     * Parallel lists: ipAddressArrayList[k + 1] is the name of ipAddressDataList[k], because label
     * 0 is the placeholder.
     */
    List<IpAddressData> ipAddressDataList = new ArrayList<>();
    ArrayList<String>ipAddressArrayList=new ArrayList<>();
    /**
     * Raw text of the last list reply, or empty until one arrives. It is saved so that recreation
     * does not send the request again.
     */
    private String ipAddressJsonString="";
    private final String KEY_SAVEDJSON="savedjson";
    /**
     * Reassigned for each element parsed, so it ends up holding the last entry.
     */
    IpAddressData ipAddressData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        networkBroadcastReceiver=new NetworkBroadcastReceiver();
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.action_settings));
        toolbar.setNavigationIcon(R.drawable.ic_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        et_ipaddress=findViewById(R.id.et_ipaddress);
        et_phoneid=findViewById(R.id.et_phoneid);
        relativeLayout=findViewById(R.id.relativeLayout);
       spinnerIPAddress=findViewById(R.id.spinnerIPAddress);
        radioCamera=findViewById(R.id.radioCamera);
        radioBarcode=findViewById(R.id.radioBarcode);

        mprogress= new ProgressDialog(this);
        mprogress.setMessage("Please wait");
        mprogress.setCanceledOnTouchOutside(false);
        mprogress.setCancelable(false);

        // Restrict input to a dotted IPv4 address with parts of at most 255
        final InputFilter[] filters = new InputFilter[] {new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // InputFilter rule: returning null accepts the edit, "" drops the typed text, and
                // any other text is inserted in its place. Deletions (end == start) are always
                // accepted.
                if (end > start) {
                    String destTxt = dest.toString();
                    // The text the field would hold if the edit were accepted.
                    String resultingTxt = destTxt.substring(0, dstart) + source.subSequence(start, end) + destTxt.substring(dend);
                    int countOfDots=0;
                    for (int i = 0; i < resultingTxt.length(); i++) {
                        if(resultingTxt.charAt(i)=='.') countOfDots++;
                    }

                    // The pattern accepts a partial address of one to four groups of 1 to 3
                    // digits, with a trailing dot allowed. If it fails with at most two dots, a
                    // dot is inserted before the typed text. For example, "192" plus "1" gives
                    // "1921", which fails with 0 dots, so ".1" is returned and the field becomes
                    // "192.1".
                    if (!resultingTxt
                            .matches("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?")&&(countOfDots<=2)) {
                        return ".".concat(source.toString());
                    }else if(!resultingTxt
                            .matches("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?")&&(countOfDots>2)){
                        return "";
                    } else {
                        // Java's split drops trailing empty parts, so "192." yields only "192" and
                        // Integer.valueOf never sees an empty string. Any part above 255 rejects
                        // the edit, for example "256".
                        String[] splits = resultingTxt.split("\\.");
                        for (int i=0; i<splits.length; i++) {
                            if(Integer.valueOf(splits[i]) > 255) {
                                return "";
                            }
                        }
                    }
                }
                return null;
            }

        }};
        et_ipaddress.setFilters(filters);
        // Show saved phone ID
        phoneID=SettingsPreference.getPhoneID(this);
        // The literal text "null" from SettingsPreference means no value is stored.
        if(!phoneID.equals("null")){
            et_phoneid.setText(phoneID);
        }

        // Show saved scan type, camera by default
        scanType=SettingsPreference.getScanType(this);
        if(!scanType.equals("null")){
            if (scanType.equals(SettingsPreference.VALUE_CAMERA)){
                radioCamera.setChecked(true);
            }else{
                radioBarcode.setChecked(true);
            }

        }else{
            radioCamera.setChecked(true);
        }



        // A recreated screen rebuilds the list from the saved reply, or asks again if none came.
        if (savedInstanceState!=null && !savedInstanceState.getString(KEY_SAVEDJSON, "").isEmpty()){
            parseIpAddress(savedInstanceState.getString(KEY_SAVEDJSON));
            ipAddressJsonString=savedInstanceState.getString(KEY_SAVEDJSON);
        }else{
            // When offline, nothing is requested and the spinner has no adapter. btnSave also
            // refuses to run while offline.
            if(CommonFunctions.isConnected(SettingsActivity.this)){
                mprogress.show();
            getAllIPAddress();
            }
        }


        spinnerIPAddress.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i corresponds to ipAddressDataList[i - 1]. The entry's address is
                // written under KEY_STOREID and shown. The typed field is cleared because btnSave
                // prefers typed text whenever it is non-empty.
                if(i!=0){
                    for (int j = 0; j< ipAddressDataList.size(); j++) {
                        if (ipAddressDataList.get(i-1).equals(ipAddressDataList.get(j))) {
                            SettingsPreference.getInstance(SettingsActivity.this).edit().putString(SettingsPreference.KEY_STOREID, ipAddressDataList.get(j).getIPAddress()).apply();
                            ((TextView) findViewById(R.id.tv_selectedIP)).setText(ipAddressDataList.get(j).getIPAddress());
                            findViewById(R.id.tv_selectedIP).setVisibility(View.VISIBLE);
                            et_ipaddress.setText("");
                            Log.d(TAG, "onItemSelected: " + ipAddressDataList.get(j).getIPAddress());

                        }
                    }
                }else{
                    // The placeholder hides the label, but nothing is removed from the
                    // preferences.
                    findViewById(R.id.tv_selectedIP).setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }
    //getting all IP address

    private void getAllIPAddress(){
        // The host here is the SERVER_IP constant, not the stored address. No retry policy is set,
        // so Volley's default applies.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, "http://" + SERVER_IP + "/QuikKixAPP/api/Settings/GetAllIPAddress/", null, new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {
                mprogress.dismiss();
               if(response!=null) {
                   // The reply is turned back into text, so the saved-state path and this path
                   // share one parser.
                   parseIpAddress(response.toString());
                   ipAddressJsonString=response.toString();
               }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d(TAG, "onErrorResponse: "+error.getMessage());
                // On failure the spinner keeps no list and ipAddressJsonString stays empty, so a
                // recreated screen asks again.
                mprogress.dismiss();

            }
        });

        // Tagged so that onDestroy can cancel it: a recreated screen sends its own.
        jsObjRequest.setTag(this);
        RequestQueue requestQueue = CommonFunctions.getRequestQueue(SettingsActivity.this);
        requestQueue.add(jsObjRequest);
    }

    void parseIpAddress(String stringJSON) {
        // The labels start fresh on each call, with the placeholder at 0, but ipAddressDataList is
        // only appended to.
        ipAddressArrayList =new ArrayList<>();
        ipAddressArrayList.add(0,"Select IP Address");
        //UI thread
        try {
            JSONObject response = new JSONObject(stringJSON);
            if (response.getString("Message").equals("Success")) {
                JSONArray ipAddressJson = response.getJSONArray("Data");
                Log.d(TAG, "onResponse: Style Code Json : " + ipAddressJson.toString());
                for (int i = 0; i < ipAddressJson.length(); i++) {
                    JSONObject ipAddressObject = ipAddressJson.getJSONObject(i);
                    String ipAddressId = ipAddressObject.getString("IPAddressID");
                    String ipAddressName = ipAddressObject.getString("Name");
                    String ipAddress = ipAddressObject.getString("IPAddress");
                    ipAddressData = new IpAddressData(Integer.parseInt(ipAddressId), ipAddressName, ipAddress);
                    ipAddressDataList.add(ipAddressData);
                    ipAddressArrayList.add(ipAddressName);
                }

                // adding list to spinner
                ArrayAdapter spinnerAdapter = new ArrayAdapter(SettingsActivity.this, android.R.layout.simple_list_item_1, ipAddressArrayList);
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerIPAddress.setAdapter(spinnerAdapter);

                // btnSave stores -1 for a typed address, so only a list choice is restored here.
                // For example, a stored ID that matches the third entry selects spinner row 3 and
                // shows that entry's address.
                if (SettingsPreference.getIPAddressID(SettingsActivity.this) != -1 && !SettingsPreference.getIPAddress(SettingsActivity.this).contains("null")) {
                    for (int i = 0; i < ipAddressDataList.size(); i++) {
                        if (ipAddressDataList.get(i).getIPAddressID() == SettingsPreference.getIPAddressID(SettingsActivity.this)) {
                            spinnerIPAddress.setSelection(i + 1);
                            ((TextView)findViewById(R.id.tv_selectedIP)).setText(ipAddressDataList.get(i).getIPAddress());
                            findViewById(R.id.tv_selectedIP).setVisibility(View.VISIBLE);
                        }
                    }
                }
                // When no entry ends up selected and an address is stored, it goes back into the
                // text field so Save keeps it.
                if(spinnerIPAddress.getSelectedItemPosition()==0&&!SettingsPreference.getIPAddress(SettingsActivity.this).contains("null")){
                    et_ipaddress.setText(SettingsPreference.getInstance(SettingsActivity.this).getString(SettingsPreference.KEY_IPADDRESS,"null"));
                }
        }
        } catch (JSONException e) {
            // A malformed reply is only logged. The spinner may then have no adapter, and no
            // message is shown.
            e.printStackTrace();
        }
    }

    public void btnSave(View view) {
        if(CommonFunctions.isConnected(SettingsActivity.this)) {
            // Typed text counts only once the list has loaded (adapter set). It wins over a list
            // choice and stores ID -1, so parseIpAddress will not reselect an entry.
            if (spinnerIPAddress.getAdapter() != null && !et_ipaddress.getText().toString().trim().isEmpty()) {
                IPAddress = et_ipaddress.getText().toString().trim();
                SettingsPreference.getInstance(SettingsActivity.this).edit().putInt(SettingsPreference.KEY_IPADDRESSID, -1).apply();
            } else if (spinnerIPAddress.getSelectedItemPosition() > 0) {
                // A list choice saves the server address plus the entry's ID. If neither
                // branch runs, IPAddress keeps its earlier value (initially empty) and isValidIP
                // decides.
                IPAddress = SERVER_IP;
                // Selected position minus one gives the data entry, matching the placeholder
                // offset. This ID write is applied before the checks below, so it persists even if
                // Save then fails.
                SettingsPreference.getInstance(SettingsActivity.this).edit().putInt(SettingsPreference.KEY_IPADDRESSID, ipAddressDataList.get(spinnerIPAddress.getSelectedItemPosition() - 1).getIPAddressID()).apply();
            }
        }else{
            Toast.makeText(SettingsActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            return;
        }
        phoneID=et_phoneid.getText().toString().trim();

        // set scan type
        if(radioBarcode.isChecked()){
            scanType=SettingsPreference.VALUE_BARCODE;
        }else{
            scanType=SettingsPreference.VALUE_CAMERA;
        }

        // The address, phone ID and scan type are written only when CommonFunctions.isValidIP
        // accepts IPAddress and a phone ID is entered. Otherwise none of the three changes.
        if(CommonFunctions.isValidIP(IPAddress)) {

            if (!et_phoneid.getText().toString().trim().isEmpty()) {
                SharedPreferences settingsPreferences = SettingsPreference.getInstance(this);
                // save user data to shared preference file

                SharedPreferences.Editor settingsEditor = settingsPreferences.edit();
                settingsEditor.putString(SettingsPreference.KEY_IPADDRESS, IPAddress);
                settingsEditor.putString(SettingsPreference.KEY_PHONEID, phoneID);
                settingsEditor.putString(SettingsPreference.KEY_SCANTYPE, scanType);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background.
                settingsEditor.apply();

                finish();
                Toast.makeText(this, "Saved Successfully", Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(SettingsActivity.this, "Please enter DeviceID", Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(SettingsActivity.this, "Invalid IP address", Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels only requests tagged with this instance, so a closed screen gets no callbacks
        // from its list request.
        CommonFunctions.getRequestQueue(this).cancelAll(this);
    }

    // Saving data just in case of configuration change
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the raw reply, or empty if none came, which onCreate reads as "fetch again".
        outState.putString(KEY_SAVEDJSON,ipAddressJsonString);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        switch (id){
            case android.R.id.home:
                item.setIcon(R.drawable.ic_back_click);
                finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the register in onResume, so the receiver is only registered while the
        // screen is in front.
        unregisterReceiver(networkBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter mIFNetwork = new IntentFilter();
        mIFNetwork.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkBroadcastReceiver, mIFNetwork);
    }
}
