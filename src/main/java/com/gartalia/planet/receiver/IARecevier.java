/*
 * Base class for receivers that answer JSON requests arriving through the server's receive-data
 * binder callback. onReceiveDataAndResponse URL-decodes the userInfo string and parses it. It
 * stores the request's command_id in a per-thread slot and passes the object to the subclass's
 * takeData only when protocol_version is exactly 1.0. Replies get their header from
 * fillInReturnNecessaryInfo, which reads that same thread's command_id, so it must run on the
 * request thread after the id is stored.
 */
package com.gartalia.planet.receiver;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.gartalia.planet.MainActivity;
import com.gartalia.planet.util.BookLog;
import com.garviren.httpserver.callback.OnReceiveDataCallback;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class IARecevier extends OnReceiveDataCallback {
	private BookLog log=new BookLog(IARecevier.class);
	private static final String PROTOCOL_VERSION="1.0";
	private static final String BOX_APP_VERSION="1.0";
	private static final String ID_NAME="com.gartalia.ebook";
    /**
     * Set by every request on the thread that handles it and echoed back in that request's response
     * header.
     */
    private final ThreadLocal<String> command_id = new ThreadLocal<String>();
    private String mActionName;
	protected Context mContext;
    /**
     * Values sent as rtn_code; this class itself sends 0 from fillEmptyMessage and 1 for
     * unparseable or wrong-version requests.
     */
    protected static final int ERROR_CODE_OK=0;
    protected static final int ERROR_CODE_PROTOCOL=1;
    protected static final int ERROR_CODE_BOOKDATA_EMPTY=2;
    public IARecevier(String actionName,Context context){
    	mActionName=actionName;
    	this.mContext=context;
    }
    public String getID() {
        return ID_NAME;
    }

    public String getActionName() {
        return mActionName;
    }
    @Override
    public void onReceiveServerResponse(String msgType) throws RemoteException {
    }

    @Override
    public String onReceiveDataAndResponse(Bundle params) throws RemoteException {
        String userData = Uri.decode(params.getString("userInfo"));
        log.debug("userData="+userData);
        String result = null;
        try {
            // Malformed JSON lands in the catch below and gets an rtn_code 1 reply.
            JSONObject jsonObject = new JSONObject(userData);
            String protocol_version = jsonObject.optString("protocol_version");
            command_id.set(jsonObject.optString("command_id"));
            // Only the exact string 1.0 reaches takeData; a missing, empty or different version
            // gets an rtn_code 1 reply instead.
            if (!TextUtils.isEmpty(protocol_version) && protocol_version.equals(PROTOCOL_VERSION)) {
                result=takeData(jsonObject);
            } else {
                JSONObject newJSON=new JSONObject();
                this.fillInReturnNecessaryInfo(newJSON, ERROR_CODE_PROTOCOL);
                result=newJSON.toString();
            	log.debug("result="+result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Clears any id left on this thread by an earlier request, so the error reply cannot
            // echo another request's command_id.
            command_id.remove();
            JSONObject newJSON=new JSONObject();
            this.fillInReturnNecessaryInfo(newJSON, ERROR_CODE_PROTOCOL);
            result=newJSON.toString();
        }
        return result;
    }

    /**
     * Runs on the request thread after command_id is stored, so subclasses can build their header
     * with fillInReturnNecessaryInfo; the returned string is the response.
     */
    public abstract  String takeData(JSONObject jsonObject);
    /**
     * Success reply with only header fields, e.g. command_id 7 yields protocol_version 1.0,
     * box_app_version 1.0, the device id, command_id 7 and rtn_code 0.
     */
    protected String fillEmptyMessage(){
    	JSONObject newJSON=new JSONObject();
    	fillInReturnNecessaryInfo(newJSON, ERROR_CODE_OK);
    	String response=newJSON.toString();
    	log.debug("response="+response);
    	return response;
    }
    protected void fillInReturnNecessaryInfo(JSONObject newJSON,int rtncode){
        try {
        	newJSON.put("protocol_version", PROTOCOL_VERSION);
			newJSON.put("box_app_version", BOX_APP_VERSION);
	        newJSON.put("android_dev_id", MainActivity.msDeviceID);
	        newJSON.put("command_id", command_id.get());
	        newJSON.put("rtn_code", rtncode);
		} catch (JSONException e) {
			e.printStackTrace();
		}   
    }

    @Override
    public String onReceivePostDataAndResponse(String msgType, String msg)
    		throws RemoteException {
    	// Posted data gets no reply from this base class.
    	return null;
    }    
    @Override
    public String packageMsg(String msgType, String msg) throws RemoteException {
        return null;
    }

}
