/*
 * Uploads a chat or education image. The picture is scaled and base64-encoded into a form-style
 * body. The body is then posted through Request to a fixed address chosen by uptype, with replies
 * going to the caller's Handler.
 */
package com.welsatec.teacher.service.request;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.welsatec.teacher.fusion.Variable;
import com.welsatec.teacher.logic.PicManager;
import com.welsatec.teacher.util.Util;

/**
 * 
* 功能说明：web请求
 */
public class WebRequest {
	
	public WebRequest(){
		
	}

public void uploadChatImage(int id,int uid,int ruid,String path,String imageType,String sendtype,String uptype,Handler handler){
	PicManager pm=new PicManager();
	String writeBody="";
	try {
		// The image is scaled to 200 by 200 and sent as base64 with a PNG data-URL prefix. If this
		// fails, nothing is posted.
		Bitmap bitmap=pm.resetCamareImageDegree(path, 200, 200);		
		writeBody="type="+imageType+"&base64="+"data:image/png;base64,"+Base64.encodeToString(Util.bitmapToBytes(bitmap), Base64.DEFAULT);
	} catch (Exception e) {		
		e.printStackTrace();
		return;
	}	
	
	// For uptype mess, the address carries id, uid, ruid and sendtype in its query string; for
	// education, it carries uid alone.
	String name="";
	if(uptype.equals("mess")){
		name="http://wap.school-app.example/mess/ajax/feed_upload.html?id="+id+"&uid="+uid+"&ruid="+ruid+"&sendtype="+sendtype;
	}else if(uptype.equals("education")){
		name="http://wap.school-app.example/mess/ajax/file_upload.html?uid="+uid;
	}	
	Log.e(name, writeBody);
	Request request = new Request(name);
	request.setHandler(handler);
	request.sendPostRequest(writeBody,Variable.HTTP_TIMEOUT);
	
}
}
